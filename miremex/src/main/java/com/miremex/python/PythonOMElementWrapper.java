package com.miremex.python;

/**
 * Wrapper object to be passed to python code
 * @param id id of element
 * @param name name of element
 */
public record PythonOMElementWrapper(long id, String name, String typeName, PythonOMElementWrapper parent) {
    /**
     * Only the name is returned, so string conversion on the Python side shows the element name.
     */
    @Override
    public String toString(){
        return name;
    }
}
