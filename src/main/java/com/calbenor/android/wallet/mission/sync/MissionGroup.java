/*
 * Bundles what is needed to load one group of missions: a name, the MissionOperator that fetches
 * it, result listeners, and a map from string key to MissionProcessor. Instances are made through
 * the builder, whose setters only record values until build passes them to the package-private
 * constructor. The group has getters only, so its references stay fixed after construction.
 * MissionLoader receives a group in loadGroup and hands it back to the mission manager together
 * with the built missions.
 */
package com.calbenor.android.wallet.mission.sync;

import com.calbenor.base.manager.IMissionManager;
import com.calbenor.base.model.mission.MissionProcessor;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;

class MissionGroup {
    private List<IMissionManager.MissionResultListener> callbacks;
    private Map<String, MissionProcessor> map;
    private String name;
    private MissionOperator operation;

    /**
     * Builder fields that are never set stay null in the built group; nothing is validated.
     */
    public static class MissionGroupBuilder {
        private List<IMissionManager.MissionResultListener> missionResultCallbacks;
        private String name;
        private MissionOperator operator;
        private Map<String, MissionProcessor> processorMap;

        MissionGroupBuilder() {
        }

        public MissionGroupBuilder operation(MissionOperator missionOperator) {
            this.operator = missionOperator;
            return this;
        }

        public MissionGroupBuilder name(String name) {
            this.name = name;
            return this;
        }

        public MissionGroupBuilder callbacks(List<IMissionManager.MissionResultListener> missionResultCallbacks) {
            this.missionResultCallbacks = missionResultCallbacks;
            return this;
        }

        public MissionGroupBuilder map(Map<String, MissionProcessor> processorMap) {
            this.processorMap = processorMap;
            return this;
        }

        public MissionGroup build() {
            // Passes the list and map references as given, so the group shares them with whoever
            // supplied them.
            return new MissionGroup(this.name, this.operator, this.missionResultCallbacks, this.processorMap);
        }

        @Override
        public String toString() {
            return "MissionGroup.MissionGroupBuilder(name=" + this.name + ", operation=" + this.operator + ", callbacks=" + this.missionResultCallbacks + ", map=" + this.processorMap + ")";
        }
    }

    public static MissionGroupBuilder builder() {
        return new MissionGroupBuilder();
    }

    public String getName() {
        return this.name;
    }

    public MissionOperator getOperation() {
        return this.operation;
    }

    public List<IMissionManager.MissionResultListener> getCallbacks() {
        return this.callbacks;
    }

    public Map<String, MissionProcessor> getMap() {
        return this.map;
    }

    /**
     * Records the constructor's parameter names so that bean tools can map properties to arguments
     * in this order.
     */
    @ConstructorProperties({"name", "operation", "callbacks", "map"})
    MissionGroup(String name, MissionOperator operation, List<IMissionManager.MissionResultListener> callbacks, Map<String, MissionProcessor> map) {
        this.name = name;
        this.operation = operation;
        this.callbacks = callbacks;
        this.map = map;
    }
}
