/*
 * Supplies the Russian texts for the material handling library's error and warning messages as a
 * ListResourceBundle. Keys come from getKey() on constants in Messages.ErrorMessage,
 * Messages.WarningMessage and Messages.GeneralErrorKey. Most values are literal texts with %s
 * slots. The last two values are built by LongArrayStringDecoder.toString() when an instance is
 * created. The standard ResourceBundle loading calls getContents() to get the key/text table, and
 * after that lookups go by key string. The _ru suffix follows the ResourceBundle naming convention
 * for the Russian locale.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.LongArrayStringDecoder;

import java.util.ListResourceBundle;

/**
 * The default ResourceBundle.Control creates bundle classes by reflection through a public
 * no-argument constructor, so this class must stay public and keep its implicit constructor. A key
 * missing from this table is looked up in the parent bundle that getBundle chains above a
 * locale-specific bundle. It surfaces as a MissingResourceException only if no bundle in the chain
 * has the key. Keys must match what the getKey() calls return at construction time. Renaming a
 * constant's key without updating this row makes the Russian text unreachable, and the parent's
 * text is shown instead.
 */
@MireMexInternalAPI
public class MHLResourceBundle_ru extends ListResourceBundle
{
    /**
     * Each row is a {key, text} pair. ListResourceBundle casts every key to String and rejects a
     * null key or value with a NullPointerException on the first lookup, so one bad row makes the
     * whole bundle fail to load. When two rows share a key, the later row silently replaces the
     * earlier one. Each %s is a positional slot filled in order, so reordering the slots in a text
     * swaps the values a caller passes. For example, swapping the two slots in "Путь не найден от
     * %s до %s." would print the start and end the wrong way round. The blank lines inside the
     * array have no effect. This is an instance field, so the two LongArrayStringDecoder values at the
     * end are built each time a bundle object is created. Their text is whatever toString()
     * returns at that moment.
     */
    private Object[][] contents = new Object[][] {

{Messages.ErrorMessage.CANNOT_SUSPEND_AGENT_HAS_NO_RESOURCE                                                .getKey(),"Невозможно приостановить задачу агента [%s] без ресурса."},
{Messages.ErrorMessage.CANNOT_RESUME_AGENT_HAS_NO_RESOURCE                                                .getKey(),"Невозможно возобновить задачу агента [%s] без ресурса."},
{Messages.ErrorMessage.CANNOT_RECALCULATE_RESOURCE_CHOICE_CONDITION_NO_RESOURCE                                                .getKey(),"Невозможно заново рассчитать условие выбора ресурса, поскольку агент перемещается самостоятельно."},
{Messages.ErrorMessage.PRIORITY_RECALCULATION_AVAILBLE_ONLY_FOR_PML_RESOURCE                                                .getKey(),"Перерасчет приоритетов возможен только в том случае, если агент перемещается с помощью ресурсов Библиотеки моделирования процессов."},
{Messages.ErrorMessage.CELL_IS_NOT_ACCESSIBLE_REMOVE                               .getKey(),"Невозможно получить доступ к ячейке [%s], чтобы удалить агента [%s] из склада."},
{Messages.ErrorMessage.NO_AVAILABLE_CELLS_IN_RANGE                                 .getKey(),"Нет свободных ячеек в диапазоне [%s]."},
{Messages.ErrorMessage.CANNOT_REMOVE_AGENT_BEING_DELIVERED                         .getKey(),"Невозможно удалить агента '%s', поскольку он находится в процессе доставки."},
{Messages.ErrorMessage.FAILED_TO_REMOVE_AGENT_NOT_IN_STORAGE                       .getKey(),"Ошибка при извлечении: агент [%s] не принадлежит никакому складу."},
{Messages.ErrorMessage.FAILED_TO_STORE_AGENT_NO_NETWORK                            .getKey(),"Ошибка размещения агента %s на складе %s. Нет сети, по которой можно подъехать к секции %s в стеллаже %s."},
{Messages.ErrorMessage.FAILED_TO_RETRIEVE_AGENT_NO_NETWORK                         .getKey(),"Ошибка извлечения агента %s из склада %s. Нет сети, по которой можно подъехать к секции %s в стеллаже %s."},
{Messages.ErrorMessage.CANNOT_STORE_AGENT_WITH_RESERVATION_DUE_TO_SLOTTING_POLICY .getKey(),"Агента [%s] нельзя разместить в диапазоне [%s] из-за политики размещения, выбранной для блока <%s>. Вы можете использовать политику размещения в конкретном слоте, выбирая слот в соответствии с заданным диапазоном резервирования."},
{Messages.ErrorMessage.ARGUMENT_IS_NULL                                            .getKey(),"Значение аргумента %s - null."},
{Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED                                  .getKey(),"Параметр %s не указан (null / пустой)."},
{Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN                              .getKey(),"Значение параметра '%s' должно превышать %s!"},
{Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY                     .getKey(),"Значение параметра '%s' нельзя изменять динамически!"},
{Messages.ErrorMessage.PARAMETER_SHOULD_BE_IN_RANGE                                .getKey(),"Значение параметра '%s' должно находиться в диапазоне [%s, %s]!"},
{Messages.ErrorMessage.AGENT_IS_NOT_IN_THE_CONVEYOR                                .getKey(),"Агент не находится на конвейере."},
{Messages.ErrorMessage.AGENT_IS_NOT_IN_THE_TRANSPORTER_NETWORK                     .getKey(),"Агент не находится в сети транспортеров."},
{Messages.ErrorMessage.AGENT_ALREADY_SEIZED_TRANSPORTER                            .getKey(),"Агент '%s' уже захватил транспортер. Для одного агента можно захватить только один транспортер."},
{Messages.ErrorMessage.AGENT_DOES_NOT_HAVE_SEIZED_TRANSPORTER                      .getKey(),"Агент '%s' не захватил транспортер."},
{Messages.ErrorMessage.AGENT_LENGTH_MUST_BE_LESS_CONVEYOR_CELL_SIZE                .getKey(),"Агент '%s' не может поступить на конвейер '%s'. Длина агента не должна превышать размер ячейки конвейера."},
{Messages.ErrorMessage.CONVEYOR_PATH_NOT_FOUND                                     .getKey(),"Путь не найден\n- от %s\n- до %s"},
{Messages.ErrorMessage.TARGET_LOCATION_INSIDE_STATION                              .getKey(),"Нельзя указать местоположение точки назначения внутри станции обработки."},
{Messages.ErrorMessage.TRANSPORTER_PATH_NOT_FOUND                                  .getKey(),"Путь не найден от %s до %s."},
{Messages.ErrorMessage.INCORRECT_ROUTE                                             .getKey(),"Неправильный маршрут."},
{Messages.ErrorMessage.UNSUPPORTED                                                 .getKey(),"Не поддерживается %s."},
{Messages.ErrorMessage.CANNOT_FIND_FREE_HOME_LOCATION                              .getKey(),"Невозможно найти свободную базу для транспортера."},
{Messages.ErrorMessage.COLLISION_DETECTED                                          .getKey(),"Обнаружено столкновение {node=%s, transporterId=%s}."},
{Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_CONVEY_BLOCK                     .getKey(),"Агент должен находиться в блоке \u0421onvey."},
{Messages.ErrorMessage.AGENT_IS_NOT_ACCESSIBLE                                     .getKey(),"Агент %s находится вне зоны досягаемости крана {position=%s}."},
{Messages.ErrorMessage.AGENT_AND_CRANE_HAVE_DIFFERENT_SPACES                       .getKey(),"Агент %s и кран %s находятся в разных пространствах."},
{Messages.ErrorMessage.DESTINATION_IS_NOT_ACCESSIBLE                               .getKey(),"Место назначения для агента %s находится вне зоны досягаемости крана %s {destination=%s}."},
{Messages.ErrorMessage.DESTINATION_AGENT_SPACE_CANNOT_BE_NULL                      .getKey(),"Пространство агента [%s], к которому движется кран [%s], не может быть равно null. Проверьте местоположение прибытия в блоке Source и других предшествующих блоках."},
{Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_SPACE                            .getKey(),"Агент '%s' должен находиться в пространстве."},
{Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_LEVEL                            .getKey(),"Агент '%s' должен находиться на уровне."},
{Messages.ErrorMessage.AGENT_IS_NOT_IN_QUEUE                                       .getKey(),"Агента %s нет в очереди."},
{Messages.ErrorMessage.CANNOT_SET_PRIORITY                                         .getKey(),"Невозможно изменить приоритет агента, находящегося в очереди на вход в кран, если способ выбора агентов: %s."},



{Messages.ErrorMessage.OPERATION_TIME_IS_TOO_SMALL                                 .getKey(),"Слишком маленькое значение времени работы крана для агента %s. Это значение не может быть меньше суммы значений времени загрузки и времени разгрузки."},
{Messages.ErrorMessage.INVALID_PARAMETER_VALUE                                     .getKey(),"%s значение (%s) некорректно."},
{Messages.ErrorMessage.PARAMETER_MUST_BE_LESSER_THAN                               .getKey(),"Значение параметра '%s' должно быть меньше %s!"},
{Messages.ErrorMessage.NODE_MUST_BE_CONTAINED_IN_NETWORK                           .getKey(),"Узел '%s' должен находиться в сети."},
{Messages.ErrorMessage.HOME_NODES_MUST_BE_CONTAINED_IN_ONE_RELATED_NETWORK_GROUP   .getKey(),"Узлы, выполняющие роль базы, должны находиться в одной сети."},
{Messages.ErrorMessage.METHOD_AVAILABLE_ONLY_FOR_ASYNCHRONOUS_STATION              .getKey(),"Функция %s недоступна для станции %s, поскольку обработка в ней начинается при полной загрузке. Эта функция доступна только для тех станций, где обработка начинается, когда агент заходит на станцию."},






{Messages.WarningMessage.SPEED_ON_CURVE_SHOULD_NOT_EXCEED_MAX_SPEED                .getKey(),"Скорость на повороте не должна превышать максимально допустимую скорость транспортера."},
{Messages.WarningMessage.ROUTE_CANT_RECALCULATED_BECAUSE_TRANSPORTER_NOT_MOVING    .getKey(),"Маршрут нельзя пересчитать заново в данный момент, потому что транспортер не двигается."},
{Messages.WarningMessage.DESTINATION_OF_ITEM_EQUALS_ITS_LOCATION                   .getKey(),"Место назначения объекта '%s' (почти) идентично его местоположению."},
{Messages.ErrorMessage.INCORRENT_ANGLE_FOR_TRANSFER_TABLE                          .getKey(),"Ошибка соединения между конвейерами и трансфером %s. Убедитесь, что углы между внутренними путями трансфера равны 90° градусам. Пути отмечены на анимации трансфера пунктирными линиями. Чтобы исправить ошибку, попробуйте отсоединить конвейеры и присоединить их заново или переместить трансфер на холсте."},
{Messages.ErrorMessage.CANNOT_OBTAIN_CONVEYING_SPEED                               .getKey(),"[%s]: Невозможно узнать скорость транспортировки: данного агента нет в конвейерной сети."},
{Messages.WarningMessage.CONVEYOR_STATION_CAPACITY_HAS_BEEN_INCREASED              .getKey(),"Вместимость станции '%s' увеличилась до %s. Сейчас на станции обрабатывается %s материальных объектов, что меньше нового значения вместимости"},
{Messages.WarningMessage.CONVEYOR_STATION_CAPACITY_HAS_BEEN_DECREASED              .getKey(),"Вместимость станции '%s' уменьшилась до %s. Сейчас на станции обрабатывается %s материальных объектов, что больше нового значения вместимости."},
{Messages.WarningMessage.CONVEYOR_STATION_CAPACITY_HAS_BEEN_SET_TO_0               .getKey(),"'%s': Вместимость станции уменьшилась до 0. Станция не может принимать новых агентов. Для возобновления нормальной работы станции измените ее вместимость."},
{Messages.ErrorMessage.DIRECTION_OF_CONVEYORS_TRANSPORTING_AGENT_ARE_NOT_SYNCHRONIZED.getKey(),"Ошибка при изменении направления конвейера '%s': направления движения конвейеров, перемещающих агента '%s', не синхронизированы."},
{Messages.ErrorMessage.AGENT_TRANSFERING_TO_REVERSIBLE_CONVEYOR_IS_DETECTED        .getKey(),"Ошибка при изменении направления конвейера '%s': агент '%s' пытается переместиться на реверсивный конвейер."},
{Messages.ErrorMessage.DEADLOCK_DETECTED_FOR_CONVEYOR_STATION                      .getKey(),"Обнаружен затор на конвейерной станции обработки '%s'."},
{Messages.ErrorMessage.CANT_TRANSFER_AGENT_BECAUSE_IT_IS_TOO_LARGE                 .getKey(),"Невозможно переместить материальный объект из-за его большого размера."},
{Messages.ErrorMessage.INCORRECT_TURN_STATION_ROTATION                             .getKey(),"%s радиан - некорректный угол вращения поворотного стола. Значение должно быть кратно 90°"},
{Messages.WarningMessage.NOT_ENOUGH_SPACE_ON_MAIN_CONVEYOR                         .getKey(),"На магистральном конвейере недостаточно пространства, чтобы переместить агента '%s' с ветвления '%s'."},
{Messages.WarningMessage.DEADLOCK_DETECTED_BETWEEN_AGENTS_ON_REVERSIBLE_CONVEYOR   .getKey(),"Агенты '%s' и '%s' попали в затор при выходе с реверсивного конвейера '%s'"},
{Messages.ErrorMessage.SEQUENCE_OF_CONVEYOR_NOT_SUPPORTED_REVERSIVE_CONVEYORS      .getKey(),"В блоке Convey не поддерживается маршрут как последовательность конвейеров, если в нее включен реверсивный конвейер."},
{Messages.ErrorMessage.ERROR_REMOVE_IN_ON_SEIZE_CRANE                              .getKey(),"Вы не можете вызывать функцию remove() как действие при захвате крана."},

	//general errors
{Messages.GeneralErrorKey.ERROR_PLE_SIMULATION_TIME            .getKey(), (new LongArrayStringDecoder(new long[]{-6808502234619246160L, 8008982510903595230L, 9032354174526449792L, -5615462707662490749L, 8737770771984877115L, 7320746347149936788L, -4615532110874223669L, -8278687095292861694L, 1432325179305819451L, 635853628392132369L, 3533463041557880297L, 9096706174517306760L, 3878284103934190425L, -6180579616596015330L, -5554060470112863594L, 2010805295133010861L, 4309769524810098185L, 3465875104930440588L})).toString()},
{Messages.GeneralErrorKey.ERROR_NOT_AVAILABLE                  .getKey(), (new LongArrayStringDecoder(new long[]{5317607138226834473L, -749823742615315266L, -7350657004231310410L, 6502198419300622728L, -5183367569777945609L, -4266951533549251350L, 3071657281054670428L, 5788453716671997652L, 1267790598453538056L})).toString()}

		};
    /**
     * ListResourceBundle calls this lazily, on the first getObject, getString or keySet call. It
     * copies every row into an internal map once, and later lookups read only that map. Because of
     * this, a null key or value, or a key that is not a String, shows up on first use rather than
     * when the bundle object is created. Each bundle instance triggers this load at most once.
     */
    @Override
    protected Object[][] getContents() {
        // The field itself is returned, not a copy, so the caller receives the same array this
        // object holds. Once the map is built, later changes to the array are not seen by lookups.
        // If a caller fills the slots with String.format, they are filled left to right. For
        // example, PARAMETER_SHOULD_BE_IN_RANGE with ("speed", 0, 10) gives "Значение параметра
        // 'speed' должно находиться в диапазоне [0, 10]!". String.format ignores extra arguments,
        // and a missing one throws MissingFormatArgumentException. Texts without %s, such as
        // INCORRECT_ROUTE, come out unchanged whatever is passed.
        return contents;
    }

}
