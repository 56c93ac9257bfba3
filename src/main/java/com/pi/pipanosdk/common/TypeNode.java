/*
 * Holds one selectable mode code in name, together with its Chinese and English labels. All fields
 * are public and mutable.
 */
package com.pi.pipanosdk.common;

public class TypeNode {
    public String name;
    public String desc_zh;
    public String desc_en;
    public TypeNode(String name,String desc_zh,String desc_en){
        this.name = name;
        this.desc_zh = desc_zh;
        this.desc_en = desc_en;
    }
}
