package com.miremex.codegen;

/**
 * The two sets of sources kept for a model: the one shown and edited in the IDE, and the one
 * compiled and run by a build.
 */
public enum GenerationMode
{
	MODE_DEVELOPMENT("D"), MODE_BUILD("B");

	private final String code;

	private GenerationMode(String code)
	{
		this.code = code;
	}

	/**
	 * The short code that stands for this mode in stored keys.
	 */
	public String encode()
	{
		return code;
	}

}
