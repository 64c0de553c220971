package com.miremex.libraries.road;

import com.miremex.engine.internal.EncodedString;

import java.util.ListResourceBundle;

public class RoadResourceBundle_zh extends ListResourceBundle {
    /**
     * This is the same single key as in the other locale bundles. Its value is likewise the
     * toString() of an EncodedString built from this array.
     */
    private Object[][] contents = {
            {RoadLibraryMessages.Key.PLE_SIMULATION_TIME.getKey(), new EncodedString(new long[]{1973562763342194322L, -5931220293804842977L, 8752114340818596723L, 5660422903818631749L, -3325998196586654840L, -6002447347234783448L, 3361259383698643469L, -4733560490188420594L, -7666871704928732796L, 7210091481309295407L, 3884473897096966490L, 376281269658884005L, -6771162947405096739L, 5662242125918148022L, 3809301742780584350L}).toString()},
    };

    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
