/*
 * Produces independent copies of objects in three ways. The first is a Java serialization round
 * trip through in-memory byte streams. The second is a Parcel write-and-read round trip for
 * Parcelables. The third is a fastjson round trip, used only when the Parcel path throws.
 * copyParcelables runs the Parcel copy on each list element into a new list. Failures in the
 * serialization and Parcel paths are printed rather than thrown.
 */
package com.calbenor.base.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取对象、实体类的副本。
 */
public class ObjectCopyUtils {

    /**
     * 获取对象的深度拷贝，传递的对象必须实现 Serializable 。
     *
     * @param object 原始类
     * @return 会返回原始类拷贝的另外一个对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T object) {
        // t stays null when the input is null or when any step throws. That includes an object
        // that is not Serializable, which ObjectOutputStream reports as an exception.
        T t = null;
        if (object != null) {
            ByteArrayOutputStream bos = null;
            ByteArrayInputStream bis = null;
            ObjectOutputStream oos = null;
            ObjectInputStream ois = null;
            try {
                // 序列化
                bos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(bos);
                // writeObject walks the whole reachable object graph, so nested objects are copied
                // too rather than shared with the original.
                oos.writeObject(object);
                // 反序列化
                bis = new ByteArrayInputStream(bos.toByteArray());
                ois = new ObjectInputStream(bis);
                t = (T) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 关闭流
                IoUtils.close(ois);
                IoUtils.close(bis);
                IoUtils.close(oos);
                IoUtils.close(bos);
            }
        }
        return t;
    }

    /**
     * 获取Parcelable的深copy
     */
    public static Parcelable parcelableCopy(Parcelable parcelable) {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(parcelable, 0);
            // Rewinding to position 0 makes the read start at the data just written; without it,
            // reading would begin at the end of the parcel.
            parcel.setDataPosition(0);
            // The parcelable's own class loader lets the framework find its CREATOR. Returning
            // inside try still runs finally, so the Parcel is recycled on both the success and
            // failure paths.
            return parcel.readParcelable(parcelable.getClass().getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
        // This line is reached only when the Parcel path threw. The object is turned into a JSON
        // string and parsed back into the same runtime class, and exceptions from this step are
        // not caught.
        return JSON.parseObject(JSON.toJSONString(parcelable), parcelable.getClass());
    }

    /**
     * 获取Parcelable的深copy
     */
    public static List<? extends Parcelable> copyParcelables(
            List<? extends Parcelable> parcelables) {
        // The result is always a new list, even for null or empty input. Elements whose copy is
        // null are skipped, so the result can be shorter than the input.
        List<Parcelable> parcelableCopies = new ArrayList<Parcelable>();
        if (!CollectionUtils.isEmpty(parcelables)) {
            for (int i = 0; i < parcelables.size(); ++i) {
                final Parcelable pc = parcelables.get(i);
                final Parcelable copy = parcelableCopy(pc);
                if (copy != null) {
                    parcelableCopies.add(copy);
                }
            }
        }
        return parcelableCopies;
    }
}
