/*
 * Supplies the Russian texts of the pedestrian library's messages as key/value pairs that
 * ListResourceBundle serves through getString. Most values are format patterns whose placeholders
 * (%s, %d, %.1f, %.2f, %f) a formatter fills in order, so a caller must pass arguments of matching
 * count and type. Other values are bare fragments with leading or trailing line breaks and no
 * placeholders, meant to be joined into longer text. Six entries take their keys from constants in
 * Messages, and their texts come from LongArrayStringDecoder.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.internal.LongArrayStringDecoder;

import java.util.ListResourceBundle;

/**
 * Russian bundle for the pedestrian library's messages. ResourceBundle.getBundle selects it by the
 * "_ru" suffix for a Russian locale, and any key missing here falls back to the parent bundle in
 * the same family. So a key must be spelled exactly as in the base bundle, or that lookup silently
 * returns the fallback text.
 */
public final class Messages_ru extends ListResourceBundle {
    /**
     * Each row is a {key, value} pair, and a null key or value makes the bundle fail with
     * NullPointerException on first lookup. The six decoded values are built in this field
     * initializer, so each new instance runs the decoder six times before getContents is ever
     * called. Placeholder order matters: in "%d (%.1f)", an int and a double such as 3 and 2.5
     * give "3 (2.5)" under a dot-decimal locale, while swapping their types makes the formatter
     * throw IllegalFormatConversionException.
     */
    private Object[][] contents =
            {
                    { "WARNING_COMMAND_IS_NULL_FOR_PED", "ВНИМАНИЕ! Отсутствует команда для пешехода %d" },
                    { "CONFIGURATION_TOSTRING", "%s : PedConfiguration\n  Число пешеходов: %d" },
                    { "AREA_TOSTRING", "%s : PedArea\n  Число пешеходов: %d" },
                    { "ATTRACTOR_TOSTRING", "%s : PedAttractor\n Объект задает: %s" },
                    { "ATTRACTOR_SINGLE", "один аттрактор" },
                    { "ATTRACTOR_MULTIPLE", "несколько аттракторов" },
                    { "CHANGE_GROUND_TOSTRING", "%s : PedChangeGround" },
                    { "CMD_GO_TO_TOSTRING", "%s : PedCmdGoTo\n  Перемещается пешеходов: %d" },
                    {
                            "CMD_QUEUE_TOSTRING",
                            "%s : PedCmdQueue\n  Тип:               %s\n  Пешеходов в блоке: %d\n  Ожидает пешеходов: %d"
                    },
                    { "CMD_QUEUE_TYPE_CURVE", "Линия, ломаная" },
                    { "CMD_QUEUE_TYPE_AREA", "Область ожидания" },
                    { "CMD_QUEUE_TYPE_MANUAL", "Конкретные точки" },
                    {
                            "CMD_SERVICE_TOSTRING",
                            "%s : PedCmdService\n  Тип:               %s\n  Пешеходов в блоке: %d"
                    },
                    { "CMD_SERVICE_TYPE_STOP_LEAVE", "Точечный" },
                    { "CMD_SERVICE_TYPE_STOP_PASS_LEAVE", "Протяженный" },
                    {
                            "CMD_WAIT_TOSTRING",
                            "%s : PedCmdWait\n  Тип:               %s\n  Ожидает пешеходов: %d"
                    },
                    { "CMD_WAIT_TYPE_DELAY", "Задержка" },
                    { "CMD_WAIT_TYPE_MANUAL", "Ручной режим" },
                    { "ENTER_TOSTRING", ": PedEnter\n" },
                    { "ENTER_TOSTRING_GROUP_MODE", "  Режим создания групп\n  Группа создается:      " },
                    { "ENTER_TOSTRING_BY_SIZE", "с заданным числом человек" },
                    { "ENTER_TOSTRING_BY_TIMEOUT", "в течение заданного времени" },
                    { "ENTER_TOSTRING_BY_TIME_GAP", "пока соблюдается интенсивность" },
                    { "ENTER_TOSTRING_PED_COUNT", "  Число пешеходов:       " },
                    { "ENTER_TOSTRING_GROUP_COUNT", "\n  Число групп:           " },
                    { "ENTER_TOSTRING_AVG_GROUP_SIZE", "\n  Средний размер группы: %d (%.1f)" },
                    { "EXIT_TOSTRING", "%s : PedExit\n  Число пешеходов: %d" },
                    {
                            "FLOW_COMBINE_TOSTRING",
                            "%s : PedFlowCombine\n  Число пешеходов:          %d\n  Сейчас собрано пешеходов: %d"
                    },
                    { "FLOW_COMBINE_TOSTRING_FLOW_", "\n  Поток %d:                  %d" },
                    { "FLOW_SPLIT_TOSTRING", "%s : PedFlowSplit\n  Число пешеходов: %d" },
                    { "FLOW_SPLIT_TOSTRING_EXIT_", "\n  Выходной порт %d: %d" },
                    {
                            "GO_TO_TOSTRING",
                            "%s : PedGoTo\n  Режим выбора пути:        %s\n  Точность достижения цели: %.2f метров\n  Перемещается пешеходов:   %d"
                    },
                    {"GO_TO_TOSTRING_PATH_CHOICE_AUTO", "Авто"},
                    {"GO_TO_TOSTRING_PATH_CHOICE_MANUAL", "Ручной режим"},
                    { "PED_TOSTRING", "%s\nКоманда: %s%s" },
                    { "PED_TOSTRING_GROUP", "\nГруппа: " },
                    { "PED_SIMPLENAME", "Пешеход - %d" },
                    { "GROUND_TOSTRING", "%s : PedGround\n  Число пешеходов: %d" },
                    {
                            "GROUP_ASSEMBLE_TOSTRING",
                            "%s : PedGroupAssemble\n  Режим группировки:     %s\n  Форма группы:          %s\n  Собрано групп:         %d\n  ... с пешеходами:      %d\n  Средний размер группы: %d (%.1f)\n  Ожидает пешеходов:     %d"
                    },
                    { "GROUP_ASSEMBLE_TOSTRING_MODE_SIZE", "с заданным числом человек" },
                    { "GROUP_ASSEMBLE_TOSTRING_MODE_TIMEOUT", "в течение заданного времени" },
                    { "GROUP_ASSEMBLE_TOSTRING_MODE_TIME_GAP", "пока соблюдается интенсивность" },
                    { "GROUP_ASSEMBLE_ERROR_INVALID_MODE", "Недопустимый режим группировки. Поддерживаются след-е типы: %s" },
                    { "GROUP_CHANGE_FORM_TOSTRING", "%s : PedGroupChangeForm:\n  Форма:     %s\n  Групп:     %d\n  Пешеходов: %d" },
                    {
                            "GROUP_DISASSEMBLE_TOSTRING",
                            "%s : PedGroupSplit\n  Расформировано групп:   %d\n  ... сост. из пешеходов: %d"
                    },
                    {
                            "SELECT_OUTPUT_TOSTRING",
                            "%s : PedSelectOutput\n  Режим выбора порта:      %s\n"
                    },
                    { "SELECT_OUTPUT_TOSTRING_MODE_CHANCES", "Коэфф-ты предпочтения:" },
                    { "SELECT_OUTPUT_TOSTRING_MODE_CONDITIONS", "Условия" },
                    { "SELECT_OUTPUT_TOSTRING_CHANCE", "Коэфф. предпочтения" },
                    { "SELECT_OUTPUT_TOSTRING_PED_COUNT", "  Число пешеходов:         %d" },
                    { "SELECT_OUTPUT_TOSTRING_EXIT", "\n  Выходной порт %d:         %d" },
                    { "SERVICE_TOSTRING", "%s : PedService\n  Пешеходов в сервисе: %d" },
                    {
                            "SERVICES_TOSTRING",
                            "%s : PedServices\n  Пешеходов в блоке:      %d:\n  Общая длина очереди:    %d\n  Длина очереди ожидания: %d\n  Пешеходов в сервисах:   %d"
                    },
                    { "SINK_TOSTRING", "%s : PedSink\n  Число пешеходов: %d" },
                    { "SOURCE_TOSTRING", "%s: PedSource\n" },
                    {
                            "SOURCE_TOSTRING_GROUP_MODE",
                            "  Режим генерации групп\n    Тип генерации:       "
                    },
                    {
                            "SOURCE_TOSTRING_GROUP_RATE",
                            "интенсивность прибытия групп = "
                    },
                    {
                            "SOURCE_TOSTRING_GROUP_INTERARRIVAL_TIME",
                            "время между прибытиями групп\n"
                    },
                    {
                            "SOURCE_TOSTRING_GROUP_RATE_SCHEDULE",
                            "интенсивность прибытий групп (по расписанию)\n"
                    },
                    { "SOURCE_TOSTRING_GROUP_ARRIVAL_SCHEDULE", "расписание прибытий групп\n" },
                    {
                            "SOURCE_TOSTRING_GROUP_RATE_TABLE",
                            "таблица интенсивностей прибытий групп\n"
                    },
                    {
                            "SOURCE_TOSTRING_GROUP_ARRIVAL_TABLE",
                            "таблица прибытий групп\n"
                    },
                    {
                            "SOURCE_TOSTRING_GROUP_MANUAL",
                            "путем вызова метода inject()\n"
                    },
                    { "SOURCE_TOSTRING_ARRIVAL_TYPE", "  Тип генерации:         " },
                    { "SOURCE_TOSTRING_RATE", "интенсивность = " },
                    {
                            "SOURCE_TOSTRING_INTERARRIVAL_TIME",
                            "время между прибытиями\n"
                    },
                    {
                            "SOURCE_TOSTRING_RATE_SCHEDULE",
                            "интенсивность (по расписанию)\n"
                    },
                    { "SOURCE_TOSTRING_ARRIVAL_SCHEDULE", "расписание прибытий\n" },
                    { "SOURCE_TOSTRING_RATE_TABLE", "таблица интенсивностей\n" },
                    { "SOURCE_TOSTRING_ARRIVAL_TABLE", "таблица прибытий\n" },
                    {
                            "SOURCE_TOSTRING_MANUAL",
                            "путем вызова метода inject()\n"
                    },
                    { "SOURCE_TOSTRING_MAX_ARRIVALS", "  Макс. кол-во прибытий:    " },
                    { "SOURCE_TOSTRING_PED_COUNT", "  Число пешеходов:       " },
                    { "SOURCE_TOSTRING_GROUP_COUNT", "\n  Число групп:           " },
                    {
                            "SOURCE_TOSTRING_AVG_GROUP_SIZE",
                            "\n  Средний размер группы: %d (%.1f)"
                    },
                    { "TIE_TOSTRING", "%s : PedTie" },
                    {
                            "WAIT_TOSTRING",
                            "%s : PedWait\n  Тип:                        %s\n  Задержка начинается, когда: %s\n  Точность достиж. цели:      %.2f метра\n  Ожидает пешеходов:          %d"
                    },
                    { "WAIT_TOSTRING_TYPE_DELAY", "Задержка" },
                    { "WAIT_TOSTRING_TYPE_MANUAL", "Ручной режим" },
                    {
                            "WAIT_TOSTRING_DELAY_SINCE_ENTER_BLOCK",
                            "Пешеход входит в объект"
                    },
                    {
                            "WAIT_TOSTRING_DELAY_SINCE_BEGIN_WAIT",
                            "Пещеход остановл-ся в точке"
                    },
                    { "WAIT_TOSTRING_DELAY_SINCE_MANUAL", "Ручной режим" },
                    {
                            "GROUP_TOSTRING",
                            "Группа - %d (форма=%s, пешеходов=[%s])"
                    },
                    { "GROUP_FORMATION_SWARM", "толпа" },
                    { "GROUP_FORMATION_FRONT", "шеренга" },
                    { "GROUP_FORMATION_CHAIN", "цепочка" },
                    { "GROUP_FORMATION_CUSTOM", "другая" },
                    { "GROUP_FORMATION_CUSTOM_", "другая (%s)" },
                    {
                            "GROUP_FORMATION_ERROR_INVALID_SHAPE",
                            "Другая форма группы должна быть задана объектом типа ShapePolyLine"
                    },
                    {
                            "GROUP_FORMATION_ERROR_TOO_MANY_PEDS",
                            "Кол-во человек в группе превосходит максимальное значение, определяющееся заданной формой группы"
                    },
                    { "ACTIVE_OBJECT_ERROR", "Ошибка в объекте %s" },
                    {
                            "ERROR_INVALID_SHAPE_OFFSET_METERS",
                            "Недопустимое значение смещения точки в блоке '%s' для пешехода '%s': %f. Значение должно лежать в интервале от 0 до %f (длина фигуры). Смещение исправлено на %f. Попробуйте использовать функцию limit() с параметрами 0, length и выражение смещения"
                    },
                    { "ERROR_INVALID_SHAPE_TYPE", "Недопустимый тип фигуры: %s" },
                    {
                            "PAO_E_PEDISNOTINGROUND",
                            "Пешеход не помещен на этаж. Используйте объект PedEnter."
                    },
                    {
                            "PAO_E_PEDISINGROUND",
                            "Пешеход уже помещен на этаж. Используйте объект PedExit."
                    },
                    {
                            "PEDCONFIGURATION_P_TIMESTEP",
                            "Недопустимое значение временного шага!"
                    },
                    {
                            "PEDCONFIGURATION_E_NOTFOUND",
                            "Пожалуйста, поместите на диаграмму объект PedConfiguration!"
                    },
                    {
                            "PEDCONFIGURATION_E_MORETHANONE",
                            "На диаграмме больше одного объекта PedConfiguration!"
                    },
                    {
                            "PEDAREA_E_SPEEDFACTORISZERO",
                            "Коэфф-т увеличения скорости не должен быть равен нулю!"
                    },
                    {
                            "PEDGOTO_P_TARGETLOCATION",
                            "Не задано местоположение цели!"
                    },
                    {
                            "PEDGOTO_DIFFERENTTARGETLOCATIONSFORGROUP",
                            "Местоположения целей для пешеходов в группе различаются"
                    },
                    { "PEDGOTO_P_PATH", "Не задан путь!" },
                    {
                            "PEDSERVICE_E_SERVICENOTSPECIFIED",
                            "Не задан параметр сервиса"
                    },
                    {
                            "PEDCMDGOTO_E_DESTINATIONNULL",
                            "Не задана цель движения пешехода"
                    },
                    {
                            "PED_E_ELSINKUSAGE",
                            "Не используйте объект Sink для пешеходов\nили добавьте перед ним объект PedExit"
                    },
                    {
                            "PED_E_NOPEDCONF",
                            "Этот пешеход не принадлежит пешеходной модели: %s.\nПожалуйста, добавьте его с помощью блока PedEnter."
                    },

                    {
                            "PEDATTRACTOR_P_ATTRACTORNOTSPECIFIED",
                            "Не задана фигура аттрактора!"
                    },
                    {
                            "PEDATTRACTOR_P_ATTRACTORSNOTSPECIFIED",
                            "Не задана группа фигур аттрактора!"
                    },
                    {
                            "PEDLIB_E_ROTATEDSHAPE",
                            "Pedestrian Library не поддерживает использование повернутых фигур\nпри задании динамических параметров"
                    },
                    {
                            Messages.primaryMessage,
                            new LongArrayStringDecoder(new long[]{-3082825098519977315L, -7734627134379116989L, -1606616099207007811L, 3542279853628167061L, -7338301656162914804L, -2091926145194508161L, -3114554766618643336L, 3973763148659024065L, -6227437280336695135L, -8356642572180260518L, -8716327184078402294L, 2618310644788075417L, 6553259174760717725L, 6628806843700703982L, -3084814759002896074L, -3409490884363837900L, -6333757520194398600L}).toString()
                    },
                    {
                            Messages.secondaryMessage,
                            new LongArrayStringDecoder(new long[]{3982970044926303628L, 1438996403994558189L, -3657961801559861402L, 6320475541234186797L, -1729551883809996188L, -8971973847738018928L, -670698591212656641L, -6989513287981389466L, -5083541887228320140L, 5016527982526834895L, 74716499820318762L, -8645551239111103352L}).toString()
                    },
                    {
                            Messages.tertiaryMessage,
                            new LongArrayStringDecoder(new long[]{-248358166828997240L, 7478298232371022632L, 884380641416771675L, -1909910069650316843L, -8979113540657482413L, -4739524768425903570L, 1610713898386510453L, -8872264418756039123L, 7803621272186951256L, 7861692727300786288L, -89924166017373501L, 2916560730262364857L, 389277371003966697L, 6472200929582864784L, -6830283803154520689L, -228461093558667123L, 869949723502594701L, -1929058101975481745L, 9068906178520748643L, -2757802413104354220L, -4758856765213967208L, 2843342677872419801L, 7067058166298508151L, 9081386353146490842L, -5605051091296371372L, -2535941476126637303L, 8875677274597006009L, -7878155675579408974L, -3509125986164045755L, 5155919509891523866L}).toString()
                    },
                    {
                            Messages.quaternaryMessage,
                            new LongArrayStringDecoder(new long[]{3036476596586379802L, 199162730829365759L, -5652380756190918015L, -8618522320838438233L, -1462849879741922L, -6229312492554944733L, -5890168850239413882L, 764651588288634092L, 988001765852972442L, 2854740098039892726L, 2859749408101874935L, 4648363242470781365L, 4361701412124484990L, 299665820508909493L, -6106836812845375294L, -188798644445369267L, -2726919484963333135L, -799616456936246870L, 8706605619980010739L, -3301426637434649170L, -9152532468512109737L, 2578677952698457006L, -7742835958795836645L, 6669187001313806766L, 1130040682157745333L}).toString()
                    },
                    {
                            Messages.quinaryMessage,
                            new LongArrayStringDecoder(new long[]{-18251464759970929L, -8948131521840862754L, 8103115080317784082L, -5106458405906631533L, -7288101439181077019L, 9215895178880453370L, 735142605503491346L, 5652114612693548137L, -8692538549294715901L, 1673191857891990469L, -4819212772428885663L, 3992884757737963549L, 4842664894673998816L, -6088643501186371117L, -6598887515766238875L, 4869537342232521982L, -3551547986909651990L, -8171401867064898818L, -4638519630638923110L, 7156094808820150699L, 8907126078705750549L, 1788048925701463151L, 41217440566488043L, 5623586716662715769L, -3557364688232094263L, 7164978387003460879L, -7241419793555031988L, 215689575115207767L, -3008979898305548483L}).toString()
                    },
                    {
                            Messages.senaryMessage,
                            new LongArrayStringDecoder(new long[]{-2320150726498662202L, 7311047382410292752L, -8899751790330226261L, 6110901754752120467L}).toString()
                    },
                    {
                            "WARNING_3D_LIBRARIES_REQUIRED_NOT_FOUND",
                            "[Pedestrian library] ОШИБКА: требуемые 3D библиотеки не найдены!"
                    }
            };    @Override
    protected final Object[][] getContents() {
        // ListResourceBundle reads this array once, on first lookup, and copies the pairs into its
        // own map. Changes made to the array after that do not show up in getString.
        return contents;
    }


}
