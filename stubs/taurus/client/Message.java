// Stand-in for the Taurus framework's Message (no registry serves the framework): a command's params.
package taurus.client;

import com.taurus.core.entity.ITObject;

public class Message {

	public ITObject param;
}
