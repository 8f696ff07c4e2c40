/*
 * Converts an object to a byte array and back with standard Java serialization; the object graph
 * must be Serializable for writeObject to succeed, and reading needs the classes to be present.
 */
package com.ralrebex.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象与字节数组互转（Java序列化）
 */
public class DbUtils {

	private DbUtils() {
	}

	public static byte[] ObjectToByteArray(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		// Closing first flushes the object stream's buffered data into bos, so toByteArray sees
		// the complete stream.
		oos.close();
		return bos.toByteArray();
	}

	public static Object ByteArrayToObject(byte[] bytes) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
