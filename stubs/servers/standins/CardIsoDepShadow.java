/*
 * Stand-in for the phone's contactless reader under Robolectric (a device): IsoDep hands each APDU to the card in
 * the field (CardModel.inField). With no card there, the tag is lost. Registered in robolectric.properties.
 */
package standins;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

@Implements(IsoDep.class)
public class CardIsoDepShadow extends ShadowBasicTagTechnology {

	@Implementation
	protected byte[] transceive(byte[] data) throws IOException {
		CardModel card = CardModel.inField;
		if (card == null) {
			throw new TagLostException("Tag was lost.");
		}
		if (!isConnected()) {
			throw new IOException("Not connected");
		}
		return card.transceive(data);
	}

	@Implementation
	protected void setTimeout(int timeout) {
	}
}
