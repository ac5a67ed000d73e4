/*
 * 代替 AndBase 库的 com.ab.image.AbImageLoader（该库无处可下载）；本应用只用作字段类型。
 */
package com.ab.image;

/**
 * 图片加载器（仅类型）。
 */
public class AbImageLoader {
}
