/*
 * 代替 AndBase 库的 com.ab.view.sliding.AbBottomTabView（该库无处可下载）；本应用只用作字段类型。
 */
package com.ab.view.sliding;

/**
 * 底部标签视图（仅类型）。
 */
public class AbBottomTabView {
}
