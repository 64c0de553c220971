/*
 * Supplies the Chinese message templates for the rail library under the same MessageKey strings as
 * the other locale bundles. ListResourceBundle reads them through getContents, and callers fill
 * the placeholders in order.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.internal.LongArrayStringDecoder;

import java.util.ListResourceBundle;

public class RailResourceBundle_zh extends ListResourceBundle {

	/**
	 * The trailing comma after the last row is legal Java array syntax and adds no entry. All
	 * eight keys match the Russian bundle, so lookups find the same set in either locale.
	 */
	private Object[][] contents = new Object[][]
	{
		{ MessageKeys.MessageKey.METHOD_CANNOT_ACCEPT_NULL_ARGUMENT.getKey(), "函数%s不接受null参数" },
		{ MessageKeys.MessageKey.CANNOT_RESERVE_TRACK_ALREADY_RESERVED.getKey(), "无法保留轨道%s。轨道已经为列车%s保留，先调用cancelReservation()" },
		{ MessageKeys.MessageKey.TRAIN_AND_TRAIN_ARE_TRYING_TO_OCCUPY_THE_SWITCH_SIMULTANEOUSLY.getKey(), "列车%s和列车%s正同时试图占用道岔%s" },
		{ MessageKeys.MessageKey.PLE_BLOCK_COUNT.getKey(), "AnyLogic个人学习版中的轨道库不允许创建超过%d个%s模块的实例" },
		{ MessageKeys.MessageKey.PLE_UNSUPPORTED_BLOCKS.getKey(), "AnyLogic个人学习版中的轨道库不支持%s模块" },
		{ MessageKeys.MessageKey.PLE_BLOCK_TOTAL_COUNT.getKey(), "AnyLogic个人学习版中的轨道库只允许使用最多60个库模块" },
		{ MessageKeys.MessageKey.PLE_SIMULATION_TIME.getKey(), new LongArrayStringDecoder(new long[]{ -1040288871302962898L, 1177001948646427775L, -2134900306241474484L, -5294556323673174115L, 8618879244154078194L, -8119497357068055363L, 570732241942200597L, -8593707441288056280L, -2027627345676669636L, -987326017647830146L, -4346900690712010225L, 1725491655448743327L, -2645304175304083225L, 1094589127733310742L}).toString() },
		{ MessageKeys.MessageKey.NOT_AVAILABLE.getKey(), "轨道库在这个版本中不可用。请根据您的许可证尝试使用AnyLogic专业或大学科研。" },
	};

	/**
	 * Returns the field itself; ListResourceBundle caches what it reads, so later edits to the
	 * array are not meant to be seen.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
