// Robolectric's IsoDep shadow with the stand-in card behind it: a connected IsoDep exchanges APDUs with
// standin.StandInCard (registered for every test in robolectric.properties).
package standin;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

@Implements(IsoDep.class)
public class StandInIsoDep extends ShadowIsoDep {
    @Override
    @Implementation
    protected byte[] transceive(byte[] data) {
        return StandInCard.cardApdu(data);
    }
}
