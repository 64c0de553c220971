/*
 * Public class with no fields or methods; its instances carry no state.
 */
package com.miremex.rl.data;

public class Action {

}
