package com.miremex.libraries.road;

import com.miremex.engine.internal.EncodedString;

import java.util.ListResourceBundle;

public class RoadResourceBundle_ru extends ListResourceBundle {
    /**
     * Single entry: the PLE_SIMULATION_TIME key maps to the string that
     * EncodedString.toString() gives for this array. It is built when the bundle is created.
     */
    private Object[][] contents = {
            {RoadLibraryMessages.Key.PLE_SIMULATION_TIME.getKey(), new EncodedString(new long[]{2466437410066575167L, 8426733531727922725L, -3582481399295104301L, 6585481093977709153L, -4668547270259334438L, -3163746404483417603L, -6198743129299324833L, 4331382425364376859L, -4637188454437295062L, 1397524399872250524L, 3180810881061222052L, 2078655230123329559L, -5704478302300377905L, 8153119253779366638L, 6227847990964589174L, 6720855111323968698L, 4534906079092664566L, 451933656976367780L, -7083124479790879444L, 3226719522036753672L, 6510544609889710276L}).toString()},
    };

    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
