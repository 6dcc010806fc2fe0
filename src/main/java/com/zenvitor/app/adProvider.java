package com.zenvitor.app;

/**
 * The ad SDKs; manager.initAdManager loads com.zenvitor.app.adManager.<name>AdManager by these
 * names, and they key the slot ids in the config and in the page's reward config.
 */
public enum adProvider {
    baidu, csj, kuaishou, ylh
}
