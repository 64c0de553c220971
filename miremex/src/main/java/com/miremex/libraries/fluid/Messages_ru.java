/*
 * Russian message templates for the Fluid Library, keyed by the numeric key strings that Messages
 * generates. When the default locale is Russian, Messages' static block loads this class through
 * ResourceBundle.getBundle, and Messages.formatString then fills arguments into the templates
 * found here. Messages assigns every key before its static block loads the bundle, so the
 * Messages.* keys read by this class are already set. Each row must keep the same format
 * specifiers, in the same order, as the default template for its key; otherwise formatString
 * prints a stack trace and returns the unformatted text.
 */
package com.miremex.libraries.fluid;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.EncodedString;

import java.util.ListResourceBundle;

/**
 * Русские строки сообщений.
 */
@MireMexInternalAPI
public final class Messages_ru extends ListResourceBundle {

    /**
     * ListResourceBundle calls this lazily on the first key lookup and builds its own key-to-value
     * table from the returned rows.
     */
    @Override
    protected Object[][] getContents() {
        // The same array is returned on every call. The rows need not follow the order in which
        // Messages declares its keys, because lookup goes by key and not by position.
        return CONTENTS;
    }

    /**
     * A key missing from this table is looked up in the parent bundle that getBundle attaches, so
     * it shows the English default text rather than failing. Each template takes the same kinds of
     * arguments as its default; for example, INPUT_OUT_OF_RANGE takes one %s and three %d, so
     * integer arguments are expected. The two encoded entries are built when the bundle instance
     * is created, and their text cannot be read here. Adding a key to Messages renumbers every key
     * declared after it, but the rows here still line up, because each row refers to the constant
     * by name and not by its number.
     */
    private Object[][] CONTENTS = {
            {Messages.NAN_VALUE, "%s не является действительным числом (NaN)"},
            {Messages.NOT_POSITIVE, "%s должен быть положительным: %g"},
            {Messages.NEGATIVE_RATE, "Скорость потока не может быть отрицательной: %s = %g"},
            {Messages.INVALID_PRIORITY, "Приоритет должен быть неотрицательным целым числом: %s = %d"},
            {Messages.NEGATIVE_AMOUNT, "Объём не может быть отрицательным: %s = %g"},
            {Messages.FRACTION_NOT_POSITIVE, "Доля должна быть положительной: %s = %g"},
            {Messages.FRACTION_NEGATIVE, "Доля не может быть отрицательной: %s = %g"},
            {Messages.AMOUNT_EXCEEDS_CAPACITY, "Объём не модет быть больше вместимости: %s = %g > %s = %g"},
            {Messages.NEGATIVE_DELAY, "Время задержки не может быть отрицательным: %s = %g"},

            {Messages.CAPACITY_NOT_POSITIVE, "Вместимость должна быть положительной: %s = %g"},
            {Messages.AMOUNT_NOT_POSITIVE, "Объём должен быть положительным: %s = %g"},
            {Messages.CAPACITY_BELOW_AMOUNT, "Новое значение вместимости больше, чем текущий объём: %g < %g"},
            {Messages.BLOCK_NULL, "Блок не может быть null: %s"},
            {Messages.OUTPUT_BATCH_MODE, "Партия на выходе может быть установлена в партию приоритетного входа только в режиме приоритета"},
            {Messages.ILLEGAL_MODE, "Неверный режим: %s = %s"},
            {Messages.FLUSH_AMOUNT_NOT_POSITIVE, "Объём в блоке во время вызова flush() должен быть положительным: %g"},
            {Messages.AMOUNT_UPDATE_NOT_EMPTY, "Объёмы могут обновлены только при пустом резервуаре"},
            {Messages.FLOW_RATE_MAX, "Поток в порте %s принял максимальное значение; необходимо установить предел"},

            {Messages.AMOUNT_BELOW_TOLERANCE, "Объём не может быть задан меньшим, чем TOLERANCE (%g): %s = %g"},
            {Messages.CAPACITY_BELOW_TOLERANCE, "Вместимость не может быть задана меньшей, чем TOLERANCE (%g): %s = %g"},
            {Messages.RATE_BELOW_TOLERANCE, "Поток не может быть задан меньшим, чем RATE_TOLERANCE (%g): %s = %g"},
            {Messages.RATE_SNAPPED, "Поток = %g вычислился меньшим, чем RATE_TOLERANCE (%g) и был сброшен в 0"},
            {Messages.CONVEYOR_RATE_SNAPPED, "Выходной поток конвейера = %g вычислился меньшим, чем RATE_TOLERANCE (%g) и был сброшен в 0; это может вызвать блокировку конвейера"},
            {Messages.CONVEYOR_PORTION_LOSS, "Суммарный объём партий (порций) на конвейере = %g меньше, чем его содержимое = %g; какой-то объём был потерян из-за округления"},

            {Messages.BATCH_INDEX_RANGE, "Неверный индекс партии: %d"},
            {Messages.BATCH_NULL, "Партия не может быть null: %s"},
            {Messages.BATCH_COLOR_NULL, "Цвет партии не может быть null: %s"},

            {Messages.INIT_NOT_COMPLETE, "%s требует полного завершения инициализации Fluid Library"},
            {Messages.CHANGE_DYNAMIC, "%s нельзя менять динамически"},
            {Messages.CHANGE_RUNTIME, "%s нельзя менять во время выполнения"},
            {Messages.INPUT_OUT_OF_RANGE, "Неверный номер входа: %s = %d должен быть в пределах [%d..%d]"},
            {Messages.ALREADY_CONNECTED, "%s уже соединён с %s"},

            {Messages.CANNOT_CONNECT, "%s не может быть соединён с %s"},
            {Messages.CONNECT_ONLY, "%s может быть соединён только с %s"},
            {Messages.CONVEYOR_BELT_MISSING, "Задайте ленточный конвейер для вычисления длины"},
            {Messages.WRONG_AMOUNT_TYPE, "Неверный тип объёма: %s, ожидается: %s"},
            {Messages.INCOMPATIBLE_PARAMS, "Параметры с единицами объёма и массы несовместимы"},
            {Messages.UNITS_INCONSISTENT, "Объёмы не соответствуют друг другу: %s and %s"},

            {Messages.ENCODED_MESSAGE_1, new EncodedString(new long[] {6879656781451270289L, 8196925798263135795L, -2622061977525365912L, 834677361401436724L,
                    3237179198329077442L, -6387821002587214885L, -2240165745415040069L, -1156595467040091710L,
                    3187545585858077906L}).toString()},
            {Messages.ENCODED_MESSAGE_2, new EncodedString(new long[] {-7035092594993402125L, 1557518686333705298L, 6515791023618757891L, -4885665791397448616L,
                    -5733734474137182527L, -2420353127564876574L, -4239112032188146937L, 1660074036251514321L,
                    4268349552597152831L, -8423974732121094447L, -581094687514211410L, -6701579878533887779L,
                    -7556922427847269078L, -426940249121372236L, 4220876171610053390L, 4441950848826359098L,
                    8943224820288843928L, -9013042269272952417L, 5253322067937324333L, -8861493037658423753L,
                    953842084616876877L, -261187346523352652L, 3567106332830778447L, -5298810488921364623L}).toString()}

    };
}
