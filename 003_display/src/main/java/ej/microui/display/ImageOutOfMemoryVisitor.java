package ej.microui.display;

import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

/**
 * Encapsulates an action returning an error code in case of OutOfMemoryError while run.
 *
 */
public abstract class ImageOutOfMemoryVisitor {

	public int callRun() {
		return callRun(3);
	}

	public int callRun(int oomErrorMessageID) {
		int ret = run();
		// -2: out of memory, retry once after freeing unused offscreens
		if (ret == -2) {
			// Runs GC first so unreachable images clear their weak references. Every cleared
			// reference, cached ones included, is then closed before the single retry.
			Runtime.getRuntime().gc();
			OffscreenWeakRefPool.Singleton.removeOffscreens(true);
			ret = run();
			if (ret == -2) {
				throw new OutOfMemoryError(Message.at(new MicroUIErrorMessages(), oomErrorMessageID));
			}
		}
		return ret;
	}

	public abstract int run();

}
