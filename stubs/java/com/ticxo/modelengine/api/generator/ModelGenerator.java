// Stand-in for the ModelEngine R4 API (ModelGenerator, its phases only), written from this plug-in's calls.
package com.ticxo.modelengine.api.generator;

public class ModelGenerator {
    public enum Phase {
        PRE_IMPORT, POST_IMPORT, PRE_ASSETS, POST_ASSETS, PRE_ZIPPING, POST_ZIPPING, FINISHED
    }
}
