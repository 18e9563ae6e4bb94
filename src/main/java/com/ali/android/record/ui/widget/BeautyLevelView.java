/*
 * Holds a horizontal list of beauty levels, starting at a given level, and passes level selections
 * to a LevelSelectListener through its adapter.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ali.android.R;
import com.ali.android.record.ui.adapter.BeautyLevelAdapter;

public class BeautyLevelView extends LinearLayout {

    private Context context;
    private LevelSelectListener callback;
    private int defaultLevel;

    private BeautyLevelAdapter levelAdapter;

    /**
     * This constructor does not build the list, so levelAdapter stays null; setSelectedLevel
     * checks for that, but setCallback does not.
     */
    public BeautyLevelView(Context context) {
        super(context);
    }

    public BeautyLevelView(Context context, int defaultLevel) {
        super(context);

        this.context = context;
        this.defaultLevel = defaultLevel;
        initViews();
    }

    /**
     * The listener goes to the adapter, which is where selections are reported from.
     */
    public void setCallback(LevelSelectListener callback) {
        this.callback = callback;
        levelAdapter.setListener(callback);
    }

    private void initViews() {

        LayoutInflater.from(context).inflate(R.layout.layout_record_beauty_level, this, true);
        RecyclerView levelList = (RecyclerView) findViewById(R.id.record_beauty_recycler);
        levelList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets the list and the starting level.
        levelAdapter = new BeautyLevelAdapter(levelList, defaultLevel);
        levelList.setAdapter(levelAdapter);
    }

    /**
     * 设置当前选中美颜等级
     */
    public void setSelectedLevel(int selectedLevel) {
        if (levelAdapter != null) {
            this.levelAdapter.setLevel(selectedLevel);
        }
    }

    public interface LevelSelectListener {
        void onLevelSelected(int index);
    }
}
