/*
 * Bit flags for guest edit actions, where each combined value is an OR of single flags: EDIT_WHO
 * (0x04) | EDIT_RELATION (0x08) = 0x0c, and EDIT_WHO (0x04) | EDIT_ROUND (0x10) = 0x14.
 */
package com.syrezo.wedding.management;

public class TypeAction {
	public static final int ADD = 0x00000001;// 添加
	public static final int DEL = 0x00000002;// 删除
	public static final int EDIT_WHO = 0x00000004;// 编辑姓名
	public static final int EDIT_RELATION = 0x00000008;// 编辑关系
	public static final int EDIT_ROUND = 0x00000010;// 编辑圆桌
	public static final int EDIT_WHO_AND_RELATION = 0x0000000c;
	public static final int EDIT_WHO_AND_ROUND = 0x00000014;
	public static final int EDIT_RELATIO_AND_ROUND = 0x00000018;
	public static final int EIDT_OTHER = 0x00000020;
}
