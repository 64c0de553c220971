/*
 * Generic two-way transform over values of type T: encrypt maps data to a transformed value, and
 * decrypt maps it back, possibly throwing standard key, algorithm, padding or block-size
 * exceptions.
 */
package com.miremex.ui;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface CryptoTransform<T> {

    public T encrypt(T data);

    public T decrypt(T data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
