/*
 * Supplies Chinese message text for the rack module, plus a static lookup path for it. On class
 * initialization, initializeBundle loads the bundle for the RackModuleResourceBundle base name
 * through the standard locale search, which can resolve to this class when the default locale is
 * Chinese, and keeps it in bundle. lookup reads a string from that shared bundle, and
 * formatMessage fills its %s placeholders. If loading fails, a replacement bundle echoes each key,
 * so callers still receive text instead of an exception.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

@MireMexInternalAPI
public class RackModuleResourceBundle_zh extends ListResourceBundle {

   /**
    * Built once when the class is initialized. Every lookup and formatMessage call reads this same
    * instance, so the locale in effect at that moment decides the language from then on.
    */
   private static final ResourceBundle bundle = initializeBundle();

   /**
    * ListResourceBundle calls this to fill its key table. messages is an instance field, so it is
    * already set, because the call can only come after construction.
    */
   @Override protected Object[][] getContents() {
      return messages;
   }

   /**
    * Delegates to the shared bundle. A key absent from a loaded bundle makes getString throw
    * MissingResourceException, while the replacement bundle answers every key.
    */
   static String lookup(String key) {
      return bundle.getString(key);
   }

   /**
    * Placeholders are filled in order from args; for example, INVALID_CELL_ADDRESS with the
    * argument "A1" gives "无效地址[A1]。这个单元格不存在。". String.format ignores surplus arguments and throws
    * when there are too few, so the count must match the %s markers of the chosen entry.
    */
   static String formatMessage(String key, Object... args) {
      String msg = lookup(key);
      return String.format(msg, args);
   }

   static ResourceBundle initializeBundle() {
      try {
         // The base name comes from the RackModuleResourceBundle class rather than this one, so
         // getBundle applies the default locale's suffix search over bundles sharing that name.
         return ResourceBundle.getBundle(RackModuleResourceBundle.class.getCanonicalName());
      } catch (Exception exc) {
         // Any failure of the lookup is reported on standard error with the exception class and
         // message. Loading then continues with the replacement below rather than failing class
         // initialization.
         System.err.println(String.format(
               "Error: couldn't load resources of Rack Module: " + "%s: %s",
               exc.getClass().getName(), exc.getMessage()
         ));
         // Fallback bundle that echoes the key in angle brackets
         return new ResourceBundle() {
            @Override public Enumeration<String> getKeys() {
               return null;
            }

            @Override protected Object handleGetObject(String key) {
               // Wraps the requested key, so a missing bundle shows "<abc>" for key "abc" instead
               // of throwing MissingResourceException.
               return "<" + key + ">";
            }

            @Override public String toString() {
               // Gives the replacement a fixed name when the bundle is printed.
               return "NONEXISTENT_BUNDLE";
            }
         };
      }
   }

   /**
    * Each row pairs a message id from RackModuleMessages with a Chinese format string. The number
    * of %s markers differs per entry, from none for CANNOT_CANCEL_IMPLICIT_RESERVATION to three
    * for CANNOT_BE_STORED_HAS_ALREADY_RESERVED, and callers must pass that many arguments to
    * formatMessage.
    */
   private Object[][] messages = {
         { RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getId(), "无效地址[%s]。这个范围不存在。" },
         { RackModuleMessages.Error.INVALID_CELL_ADDRESS.getId(), "无效地址[%s]。这个单元格不存在。" },

         { RackModuleMessages.Error.INVALID_DEACTIVATION.getId(), "停用时出现异常：[%s]货架类型不支持中间单元格停用。项目流必须连续。" },
         { RackModuleMessages.Error.CANNOT_BE_STORED_HAS_ALREADY_RESERVED.getId(), "存储时出现异常：[%s]无法放置在单元格的范围[%s]因为有已经保留的单元格范围[%s]。" },
         { RackModuleMessages.Error.CANNOT_BE_STORED_NO_AVAILABLE.getId(), "存储时出现异常：[%s]无法存储因为指定的单元格范围[%s]中的所有单元格都或被占用或被预定。" },
         { RackModuleMessages.Error.RANGE_HAS_NO_RESERVABLE_CELLS.getId(), "预定时发生错误：指定范围[%s]中的所有单元格都或被占用或已经被预定。" },
         { RackModuleMessages.Error.RESERVATION_FOR_AGENT_NOT_FOUND_INSIDE.getId(), "[%s]的预定在[%s]未找到。" },
         { RackModuleMessages.Error.NO_AVAILABLE_CELLS.getId(), "无法获得空闲单元格：单元格或被占用或无法进入因为它们前面的单元格被占用。" },
         { RackModuleMessages.Error.NO_AVAILABLE_SLOTS.getId(), "无法获得空闲插槽：插槽或者被占用或者因为存储类型定义的访问规则无法访问。" },
         { RackModuleMessages.Error.THERE_ARE_NO_AVAILABLE_CELLS_IN_RANGE.getId(), "[%s]中没有可用的单元格。" },
         { RackModuleMessages.Error.CELL_ALREADY_RESERVED.getId(), "单元格预定时出现异常：单元格[%s]已经被预定。" },
         { RackModuleMessages.Error.CANNOT_STORE_CELL_ALREADY_OCCUPIED_BY_AGENT.getId(), "存储时出现异常。单元格[%s]已经被 [%s]占用。" },
         { RackModuleMessages.Error.CANNOT_STORE_CELL_ALREADY_RESERVED_BY_AGENT.getId(), "存储时出现异常。单元格[%s]已经被 [%s]预定。" },
         { RackModuleMessages.Error.CANNOT_STORE_AGENT_CELL_DEACTIVATED.getId(), "存储时出现异常：[%s]无法存储在关闭的[%s]." },
         { RackModuleMessages.Error.CANNOT_STORE_OR_RESERVE_BECAUSE_HAS_ALREADY_RESERVED_ANOTHER.getId(), "异常：[%s]无法预定或存储在单元格范围[%s]因为它已经预定了另一个单元格范围[%s]." },
         { RackModuleMessages.Error.AGENT_CANNOT_RESERVE_DEACTIVATED_CELL.getId(), "预定时出现异常：[%s]无法预定在关闭的[%s]." },
         { RackModuleMessages.Error.CANNOT_STORE_AGENT_ALREADY_RESERVED_ANOTHER.getId(), "异常：[%s]无法预定或存储在单元格范围[%s]因为它已经预定了另一个单元格范围[%s]。" },
         { RackModuleMessages.Error.CANNOT_STORE_WITHOUT_VIOLATION_OF_ANOTHER_RESERVATIONS.getId(), "存储时出现异常：存储智能体在[%s]会违法之前的预定。考虑使用storage.cancelReservation(...)应用程序接口取消不必要的预定。" },

         { RackModuleMessages.Error.CANNOT_RETRIEVE_CELL_IS_DISABLED.getId(), "取出时异常：单元格[%s]停用且不能包含智能体。考虑取出前使用isActive()检查单元格的状态。" },
         { RackModuleMessages.Error.CANNOT_RETRIEVE_CELL_IS_EMPTY.getId(), "取出时出现异常：[%s]为空。" },
         { RackModuleMessages.Error.CANNOT_RETRIEVE_AGENT_NOT_STORED_IN_THE_STORAGE.getId(), "取出时出现异常: [%s]在 [%s]未找到。" },
         { RackModuleMessages.Error.CANNOT_RETRIEVE_RANGE_IS_EMPTY.getId(), "取出时出现异常: 指定范围[%s]为空。" },
         { RackModuleMessages.Error.CANNOT_RETRIEVE_FLOW_RESTRICTION.getId(), "取出时出现异常：无法取出[%s]自[%s]在存储[%s]中。这个货架类型只支持从通道相邻单元格取出。" },
         { RackModuleMessages.Error.CANNOT_RETRIEVE_FLOW_RESTRICTION_2.getId(), "提取时出现异常：无法从范围[%s]提取智能体，因为它没有占用邻接通道的单元格。" },
         { RackModuleMessages.Error.CANNOT_DEACTIVATE_RESERVED_CELL.getId(), "[%s]无法停用因为它包含智能体或被预定。" },
         { RackModuleMessages.Error.INVALID_PARAMETER_VALUE.getId(), "参数[%s]有受限制的值： [%s]。" },
         { RackModuleMessages.Error.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.getId(), "参数“%s”无法动态改变！" },
         { RackModuleMessages.Error.UNSUPPORTED_EXPLICIT_CELL_RESERVATION.getId(), "保留时出现异常：[%s]货架类型不支持个体单元格保留。考虑使用存储API函数setReservation()或store()保留插槽。" },
         { RackModuleMessages.Error.UNSUPPORTED_EXPLICIT_CELL_CANCEL_RESERVATION.getId(), "取消保留时出现异常：[%s]货架类型不支持个体单元格取消保留。考虑使用存储API函数cancelReservation()取消保留插槽。" },
         { RackModuleMessages.Error.UNSUPPORTED_EXPLICIT_CELL_RETRIEVE.getId(), "取出时出现异常：[%s]货架类型不支持个体单元格取出。考虑使用存储API函数retrieve()从插槽取出。" },
         { RackModuleMessages.Error.UNSUPPORTED_EXPLICIT_CELL_UNIVERSAL_OPERATION.getId(), "[%s]操作时出现异常：先进先出/后进先出货架类型不适用单元格。使用插槽的存储API函数代替。" },
         { RackModuleMessages.Error.AGENT_IS_NOT_FOUND_IN_STORAGE.getId(), "异常：在存储 [%s] 中未发现代理 [%s]。" },

         { RackModuleMessages.ApiMessage.CANNOT_CANCEL_IMPLICIT_RESERVATION.getId(), "cell.cancelReservation()只取消特定单元格的预定。考虑使用Storage的storage.cancelReservation(agent)方法代替。" },
         { RackModuleMessages.ApiMessage.RESERVATION_CANNOT_BE_CANCELED.getId(), "智能体[%s]的保留无法取消：智能体正在存储或已经存储。" },
         { RackModuleMessages.ApiMessage.CANNOT_RESERVE_ALREADY_STORED.getId(), "智能体[%s]的保留无法做出：智能体已经存储。" },
         { RackModuleMessages.ApiMessage.RETRIEVE_API_CALLED_WHEN_RETRIEVING.getId(), "无法对智能体[%s]调用retrieve()因为这个智能体已经取出了。" },
         { RackModuleMessages.ApiMessage.STORE_API_CALLED_WHEN_STORING.getId(), "无法为智能体[%s]调用store()因为这个智能体正在存储或已经存储。" },
         { RackModuleMessages.ApiMessage.CELL_IS_NOT_RESERVED.getId(), "单元格[%s]未预定。" },
         { RackModuleMessages.ApiMessage.AGENT_ALREADY_HAS_RESERVATION_IN_RANGE.getId(), "智能体[%s]在这个范围已经有预订。要储存它，考虑使用存储API的store(agent)无额外指定参数的函数。" },
         { RackModuleMessages.ApiMessage.STORE_API_CALLED_WHEN_RETRIEVING.getId(), "无法存储智能体[%s]因为这个智能体正在取出。" },
         { RackModuleMessages.ApiMessage.RETRIEVING_OF_AGENT_IS_DELAYED.getId(), "取回智能体[%s]位于范围[%s]被延迟：另一个物料项阻挡了移动并等待被拾取。" }
   };
}
