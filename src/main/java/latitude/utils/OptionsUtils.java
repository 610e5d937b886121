/*
 * Collects the values that follow an option in a command-line argument list.
 */
package latitude.utils;

import java.util.ArrayList;
import java.util.List;

public class OptionsUtils {

	public static List<String> getParams(List<String> args, int a) {
		List<String> params = new ArrayList<>();
		int i = 1;
		// Stops at the end of the list or at the next "--" argument, so [--in, x, y, --out] with
		// a=0 gives [x, y].
		while(a+i < args.size() && !args.get(a+i).startsWith("--")) {
			params.add(args.get(a+i));
			i++;
		}
		return params;
	}
	
}
