/*
 * Pairs a getter or setter with the field chain that leads from a top object to the object owning
 * that method, and invokes it there, logging failures instead of throwing.
 */
package com.miremex.objectmodel.support.propertysource.utils.processing;

import com.miremex.util.Logger;

import java.lang.reflect.Method;

public class Entry {
    
    private final Method method;
    private final InvocationChain chain;
    
    public Entry(Method method, InvocationChain chain) {
        this.method = method;
        this.chain = chain;
    }
    
    public Object invokeGetMethodOnObject(Object object) {
        Object result = null;
        // Only names starting with get or is are invoked; otherwise, or when resolving or invoking
        // fails, the result is null.
        if (method.getName().startsWith("get") || method.getName().startsWith("is")) {
            try {
                object = chain.getInvocationObject(object);
                
                result = method.invoke(object);
            } catch (Exception e) {
                Logger.log(e, "Exception occured during get method invocation on corresponding method reference.");
            }
        }
        return result;
    }
    
    public void invokeSetMethodOnObject(Object object, Object param) {
        // Methods whose names do not start with set are ignored silently; an exception thrown
        // inside the setter arrives wrapped and lands in the general catch.
        if (method.getName().startsWith("set")) {
            try {
                object = chain.getInvocationObject(object);
                method.invoke(object, param);
            } catch (IllegalArgumentException e) {
                Logger.log(e, "Impossible to execute set method reflectively because of illegal argument.");
            } catch (Exception e) {
                Logger.log(e, "Exception occured during set method invocation on corresponding method reference.");
            }
        }
    }
}
