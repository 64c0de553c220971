/*
 * Supplies Russian-language texts for the rack module's error and API messages as a
 * ListResourceBundle. The keys are the ids returned by getId() on the Error and ApiMessage
 * constants of RackModuleMessages. The _ru suffix lets ResourceBundle.getBundle select this class
 * for Russian locales. Each text is a format template in which every %s marks a positional
 * argument: formatting the INVALID_RANGE_ADDRESS text with one address, say A1, puts A1 inside the
 * square brackets. The whole table lives in one field and reaches the bundle machinery through
 * getContents, which builds its lookup map from it on first use.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error;

import java.util.ListResourceBundle;

/**
 * Keys not found in this table are resolved through the parent chain that ResourceBundle.getBundle
 * links for the requested locale. A key missing here therefore falls back to a less specific
 * bundle, if one exists, rather than failing at once.
 */
@MireMexInternalAPI
public class RackModuleResourceBundle_ru extends ListResourceBundle
{
	/**
	 * Each row must hold exactly two elements, the key and then the text. ListResourceBundle casts
	 * every key to String and throws NullPointerException for a null key or text, so getId() must
	 * yield a non-null String for every constant listed. If two constants share an id, the later
	 * row silently replaces the earlier one in the lookup map. The number of %s markers in a text
	 * must match the arguments the formatting caller passes. With String.format, extra arguments
	 * are ignored and too few throw an exception. The getId() calls run whenever an instance is
	 * constructed, because this is an instance field with an inline initialiser.
	 */
	private Object[][] messages =
	{
		{
			Error.INVALID_RANGE_ADDRESS.getId(),
			"Неправильный адрес [%s]. Этот диапазон не существует."
		},
		{
			Error.INVALID_CELL_ADDRESS.getId(),
			"Неправильный адрес [%s]. Эта ячейка не существует."
		},
		{
			Error.INVALID_DEACTIVATION.getId(),
			"Ошибка деактивации: тип стеллажа \"[%s]\" не поддерживает деактивацию ячеек, находящихся посередине. Движение объектов внутри стеллажа должно быть непрерывным."
		},
		{
			Error.CANNOT_BE_STORED_HAS_ALREADY_RESERVED.getId(),
			"Ошибка: агент [%s] не может быть размещен в ячейке в диапазоне [%s], потому что для него уже был зарезервирован диапазон [%s]."
		},
		{
			Error.CANNOT_BE_STORED_NO_AVAILABLE.getId(),
			"Ошибка размещения: агент [%s] не может быть размещен, потому что все ячейки в заданном диапазоне [%s] уже заняты или зарезервированы."
		},
		{
			Error.RANGE_HAS_NO_RESERVABLE_CELLS.getId(),
			"Ошибка резервирования: все ячейки в заданном диапазоне [%s] уже заняты или зарезервированы."
		},
		{
			Error.RESERVATION_FOR_AGENT_NOT_FOUND_INSIDE.getId(),
			"Резервирование для агента [%s] не найдено на складе [%s]."
		},
		{
			Error.NO_AVAILABLE_CELLS.getId(),
			"Нет свободных ячеек: ячейки либо заняты, либо к ним нет доступа, поскольку ячейки перед ними заняты."
		},
		{
			Error.NO_AVAILABLE_SLOTS.getId(),
			"Нет свободных слотов: слоты либо заняты, либо к ним нет доступа в соответствии с настройками заданного типа стеллажа."
		},
		{
			Error.THERE_ARE_NO_AVAILABLE_CELLS_IN_RANGE.getId(),
			"Нет свободных ячеек в [%s]."
		},
		{
			Error.CELL_ALREADY_RESERVED.getId(),
			"Ошибка резервирования ячейки: ячейка [%s] уже зарезервирована."
		},
		{
			Error.CANNOT_STORE_CELL_ALREADY_OCCUPIED_BY_AGENT.getId(),
			"Ошибка размещения: ячейка [%s] уже занята агентом [%s]."
		},
		{
			Error.CANNOT_STORE_CELL_ALREADY_RESERVED_BY_AGENT.getId(),
			"Ошибка размещения: ячейка [%s] уже зарезервирована под агента [%s]."
		},
		{
			Error.CANNOT_STORE_AGENT_CELL_DEACTIVATED.getId(),
			"Ошибка размещения: агент [%s] не может разместиться в деактивированной ячейке [%s]."
		},
		{
			Error.CANNOT_STORE_OR_RESERVE_BECAUSE_HAS_ALREADY_RESERVED_ANOTHER.getId(),
			"Ошибка: [%s] не может зарезервировать или разместиться в диапазоне ячееек [%s], так как уже зарезервировал другой диапазон ([%s])."
		},
		{
			Error.AGENT_CANNOT_RESERVE_DEACTIVATED_CELL.getId(),
			"Ошибка резервирования: агент [%s] не может зарезервировать деактивированную ячейку [%s]."
		},
		{
			Error.CANNOT_STORE_AGENT_ALREADY_RESERVED_ANOTHER.getId(),
			"Ошибка: агент [%s] не может быть размещен в ячейке в диапазоне [%s], так как для него уже зарезервирован диапазон [%s]."
		},
		{
			Error.CANNOT_STORE_WITHOUT_VIOLATION_OF_ANOTHER_RESERVATIONS.getId(),
			"Ошибка размещения: размещение агента в ячейке [%s] идет вразрез с предварительным резервированием. Используйте функции storage.cancelReservation(...), чтобы отменить ненужные резервирования."
		},
		{
			Error.CANNOT_RETRIEVE_CELL_IS_DISABLED.getId(),
			"Ошибка извлечения: ячейка [%s] деактивирована и не может содержать агента. Чтобы проверить состояние ячейки перед извлечением агента, используйте функцию isActive()."
		},
		{
			Error.CANNOT_RETRIEVE_CELL_IS_EMPTY.getId(),
			"Ошибка извлечения: ячейка [%s] пустая."
		},
		{
			Error.CANNOT_RETRIEVE_AGENT_NOT_STORED_IN_THE_STORAGE.getId(),
			"Ошибка извлечения: агент [%s] не найден на складе [%s]."
		},
		{
			Error.CANNOT_RETRIEVE_RANGE_IS_EMPTY.getId(),
			"Ошибка извлечения: заданный диапазон ячеек [%s] пустой."
		},
		{
			Error.CANNOT_RETRIEVE_FLOW_RESTRICTION.getId(),
			"Ошибка извлечения: невозможно извлечь [%s] из [%s] на складе [%s]. Данный тип стеллажа поддерживает только извлечение из ячеек, находящихся у проездов."
		},
		{
			Error.CANNOT_RETRIEVE_FLOW_RESTRICTION_2.getId(),
			"Ошибка извлечения: невозможно извлечь агента из диапазона [%s], так как он не размещен в ячейке, находящейся у проезда."
		},
		{
			Error.CANNOT_DEACTIVATE_RESERVED_CELL.getId(),
			"Ячейку [%s] нельзя деактивировать, потому что в ней уже размещен агент или она зарезервирована."
		},
		{
			Error.INVALID_PARAMETER_VALUE.getId(),
			"У параметра [%s] недопустимое значение: [%s]."
		},
		{
			Error.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.getId(),
			"Значение параметра '%s' невозможно изменить динамически!"
		},
		{
			Error.UNSUPPORTED_EXPLICIT_CELL_RESERVATION.getId(),
			"Ошибка резервирования: тип стеллажа \"[%s]\" не поддерживает резервирование отдельных ячеек. Вы можете использовать функции API setReservation() или store(), чтобы зарезервировать целый слот."
		},
		{
			Error.UNSUPPORTED_EXPLICIT_CELL_CANCEL_RESERVATION.getId(),
			"Ошибка отмены резервирования: тип стеллажа \"[%s]\" не поддерживает отмену резервирования отдельных ячеек. Вы можете использовать функцию API cancelReservation(), чтобы отменить резервирование целого слота."
		},
		{
			Error.UNSUPPORTED_EXPLICIT_CELL_RETRIEVE.getId(),
			"Ошибка извлечения: тип стеллажа \"[%s]\" не поддерживает извлечение из отдельных ячеек. Вы можете использовать функцию API retrieve(), чтобы извлечь агента из слота."
		},
		{
			Error.UNSUPPORTED_EXPLICIT_CELL_UNIVERSAL_OPERATION.getId(),
			"Ошибка операции в [%s]: гравитационные FIFO и LIFO стеллажи не поддерживают работу с отдельными ячекйками. Вы можете работать со слотами с помощью API."
		},
		{
			Error.AGENT_IS_NOT_FOUND_IN_STORAGE.getId(),
			"Ошибка: агент [%s] не найден на складе [%s]."
		},
		{
			RackModuleMessages.ApiMessage.CANNOT_CANCEL_IMPLICIT_RESERVATION.getId(),
			"cell.cancelReservation() отменяет резервирование только конкретной ячейки. »спользуйте функцию storage.cancelReservation(agent) элемента Storage."
		},
		{
			RackModuleMessages.ApiMessage.RESERVATION_CANNOT_BE_CANCELED.getId(),
			"Невозможно отменить резервирование: агент [%s] все еще размещается или уже размещен."
		},
		{
			RackModuleMessages.ApiMessage.CANNOT_RESERVE_ALREADY_STORED.getId(),
			"Резервирование для агента [%s] невозможно: агент уже размещен."
		},
		{
			RackModuleMessages.ApiMessage.RETRIEVE_API_CALLED_WHEN_RETRIEVING.getId(),
			"Невозможно вызвать функцию retrieve() для агента [%s]: агент уже извлекается."
		},
		{
			RackModuleMessages.ApiMessage.STORE_API_CALLED_WHEN_STORING.getId(),
			"Невозможно вызвать функцию store() для агента [%s]: агент все еще размещается или уже размещен."
		},
		{
			RackModuleMessages.ApiMessage.CELL_IS_NOT_RESERVED.getId(),
			"Ячейка [%s] не зарезервирована."
		},
		{
			RackModuleMessages.ApiMessage.AGENT_ALREADY_HAS_RESERVATION_IN_RANGE.getId(),
			"У агента [%s] уже есть резервирование в этом диапазоне. Для его размещения используйте функцию store(agent) без дополнительных аргументов, задающих место назначения."
		},
		{
			RackModuleMessages.ApiMessage.STORE_API_CALLED_WHEN_RETRIEVING.getId(),
			"Невозможно разместить агента [%s]: агент в настоящий момент извлекается."
		},
		{
		    RackModuleMessages.ApiMessage.RETRIEVING_OF_AGENT_IS_DELAYED.getId(),
		    "Извлечение агента [%s], находящегося в диапазоне [%s], осуществится после того, как будет извлечен другой агент, блокирующий его движение."
		},
	};

	/**
	 * ListResourceBundle calls this once, on the first key lookup, and copies the pairs into its
	 * own map. Later lookups are answered from that map, so edits made to the array after that
	 * point never reach them.
	 */
	@Override
	protected Object[][] getContents()
	{
		// Hands back the field itself rather than a copy, so every caller of getContents works on
		// the same array instance.
		return messages;
	}
}
