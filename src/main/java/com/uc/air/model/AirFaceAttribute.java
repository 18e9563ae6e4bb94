/*
 * Lists the attributes of one face, each with a category, a label and a score, plus a count.
 */
package com.uc.air.model;

/**
 * 人脸属性结构类
 */
public class AirFaceAttribute {
    public static class Attribute {
        public String category;
        public String label;
        public float score;
    }

    public int attribute_count;
    public Attribute[] arrayAttribute;
}
