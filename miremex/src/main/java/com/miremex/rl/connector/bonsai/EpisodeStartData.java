package com.miremex.rl.connector.bonsai;

import com.miremex.rl.data.Configuration;

/***
 * This is a platform-specific class holding the data of an episode start:
 * the configuration and the names of the observables.
 */
public class EpisodeStartData<Y extends Configuration> {
    /**
     * Public, with the type of the caller's Configuration subclass.
     */
    public Y config;
    public String[] observables;
}
