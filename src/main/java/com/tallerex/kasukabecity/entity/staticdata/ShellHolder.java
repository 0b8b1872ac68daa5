/*
 * Holds Shell records under "shell", with INSTANCE as the only instance.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class ShellHolder extends AbstractHolder<Shell> {

	public static final ShellHolder INSTANCE = new ShellHolder();

	private ShellHolder() {
		super("shell", Shell.class);
	}
}
