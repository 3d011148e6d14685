/*
 * A camera filter that hands filtering of the camera list to CameraFilters and gets its identifier
 * from CameraFilterDefaults, passing itself.
 */
package unnamed;

import androidx.camera.core.CameraFilter;
import androidx.camera.core.impl.CameraFilters;
import androidx.camera.core.impl.Identifier;

import java.util.List;

public final class PassThroughCameraFilter implements CameraFilter{
	@Override
	public final List filter(List list) {
		return CameraFilters.ᤞᶌᇺコ㟲Ὡเ㑺ᰠЎ㻷ᅙ㞅䀺㾈ۦ㸚ᄨ㿯ეᄳ䇺㫠㵻㶋ᘋ䆹ђᑱӶ㘚Ι㠄ᜡ䀒ݘ㿦㴆(list);
	}
	
	@Override
	public Identifier getIdentifier() {
		return CameraFilterDefaults.getIdentifier(this);
	}
	
}
