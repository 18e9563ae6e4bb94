/*
 * Maps a requested result type to the Output that builds it from an Input. Six types are
 * registered up front. Any other type is looked up by reflection, with a class name built from its
 * simple name, and null is returned when that lookup fails.
 */
package com.uc.falcon.data;

import android.graphics.Bitmap;

import com.uc.falcon.base.InOut;
import com.uc.falcon.base.Output;
import com.uc.falcon.base.model.AtlasInfo;
import com.uc.falcon.base.model.FntMap;
import com.uc.falcon.data.model.mesh.MeshModel;
import com.uc.falcon.source.AtlasSource;
import com.uc.falcon.source.BitmapSource;
import com.uc.falcon.source.FntSource;
import com.uc.falcon.source.ObjSource;
import com.uc.falcon.source.StreamSource;
import com.uc.falcon.source.StringSource;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

public class OutputRegistry implements InOut<Class, Output> {
    /**
     * Keyed by the exact requested class, so a subclass of a registered type falls through to
     * reflection.
     */
    protected HashMap<Class, Output> outputs = new HashMap<Class, Output>();
    protected String outputClassPattern = "com.uc.falcon.source.parser.%sOutput";

    public OutputRegistry() {
        outputs.put(String.class, new StringSource());
        outputs.put(InputStream.class, new StreamSource());
        outputs.put(Bitmap.class, new BitmapSource());
        outputs.put(MeshModel.class, new ObjSource());
        outputs.put(FntMap.class,new FntSource());
        outputs.put(AtlasInfo.class,new AtlasSource());
    }

    @Override
    public Output output(Class type) {
        return getOutput(type);
    }

    public Output getOutput(Class classType) {
        Output o = outputs.get(classType);
        if (o == null) {
            try {
                String sourceTypeName = classType.getSimpleName();
                // For example, Foo yields com.uc.falcon.source.parser.FooOutput; a plain %s
                // pattern has no locale-dependent formatting.
                String className = String.format(Locale.CHINA, outputClassPattern, sourceTypeName);
                Class clazz = Class.forName(className);
                if (clazz != null) {
                    // Needs an accessible no-argument constructor. The new instance is not cached,
                    // so each lookup builds another one, and a class that does not implement
                    // Output throws ClassCastException here.
                    return  (Output) clazz.newInstance();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        return o;
    }

}
