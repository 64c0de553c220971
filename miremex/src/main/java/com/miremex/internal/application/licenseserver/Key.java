package com.miremex.internal.application.licenseserver;

/**
 * License server reply to a key request: the two parts of a software server key. Both are null until set, and
 * an error reply carries neither.
 */
public class Key extends Error
{
    private String firstValue = null;
    private String secondValue = null;

    public String getFirstValue()
    {
        return firstValue;
    }

    public String getSecondValue()
    {
        return secondValue;
    }
}
