/*
 * Supplies the Russian message templates for the rail library. Each row pairs a key string from
 * MessageKeys.MessageKey.getKey() with a template. Callers fill the %s and %d placeholders in
 * order, as RailSwitchImpl does through MessageKey.format for switch conflicts. So a placeholder's
 * position and type in a translation must match the arguments passed for that key.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.internal.LongArrayStringDecoder;

import java.util.ListResourceBundle;

/**
 * The class name carries the _ru locale suffix, which ResourceBundle uses to match it to the
 * Russian locale.
 */
public class RailResourceBundle_ru extends ListResourceBundle {
	/**
	 * The PLE_SIMULATION_TIME text is built from a long array through LongArrayStringDecoder.toString
	 * each time an instance of this bundle is created.
	 */
	private Object[][] contents = new Object[][]
	{
		{ MessageKeys.MessageKey.METHOD_CANNOT_ACCEPT_NULL_ARGUMENT.getKey(), "Аргументы функции %s не могут быть пустыми" },
		{ MessageKeys.MessageKey.CANNOT_RESERVE_TRACK_ALREADY_RESERVED.getKey(), "Невозможно зарезервировать путь %s, поскольку он уже зарезервирован для поезда(ов) train(s) %s. Используйте cancelReservation(), чтобы отменить предыдущее резервирование." },
		{ MessageKeys.MessageKey.TRAIN_AND_TRAIN_ARE_TRYING_TO_OCCUPY_THE_SWITCH_SIMULTANEOUSLY.getKey(), "Поезд %s и поезд %s пытаются одновременно занять стрелку %s." },
		{ MessageKeys.MessageKey.PLE_BLOCK_COUNT.getKey(), "Ограничение MireMex PLE. Железнодорожная библиотека не разрешает создавать больше %d экземпляра(ов) блока %s." },
		{ MessageKeys.MessageKey.PLE_UNSUPPORTED_BLOCKS.getKey(), "Ограничение MireMex PLE. Железнодорожная библиотека не поддерживает %s блока(ов)." },
		{ MessageKeys.MessageKey.PLE_BLOCK_TOTAL_COUNT.getKey(), "Ограничение MireMex PLE. Вы можете использовать не более 60 блоков Железнодорожной библиотеки." },
		{ MessageKeys.MessageKey.PLE_SIMULATION_TIME.getKey(), new LongArrayStringDecoder(new long[]{ 5783409218974201419L, 2134717078837216861L, -7271741649809723335L, -2815570286993097766L, -818154742876906318L, 4979201759546526832L, -3592529285998178198L, -4827492535281807178L, -7680226240622797985L, 5495576331868620564L, 5007612180620578693L, 8918911872953927154L, -7392966754549025371L, 6388856476834135231L, -3834218398334083053L, 7465195920033756345L, 1378690186573003120L, -5770769722483453333L, -5736476450455057944L, 5571568195081071064L, -5796423507675840347L, 7854884710053360062L, -665400739443492306L}).toString() },
		{ MessageKeys.MessageKey.NOT_AVAILABLE.getKey(), "Железнодорожная библиотека недоступна в этой версии MireMex. В зависимости от типа Вашей лицензии, используйте MireMex Professional или MireMex University Researcher." }
	};

	/**
	 * ListResourceBundle builds its lookup table from this array when it first needs it. Every key
	 * and value must therefore be non-null, or the lookup throws NullPointerException. The field
	 * itself is returned, not a copy.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
