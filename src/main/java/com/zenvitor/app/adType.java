package com.zenvitor.app;

/**
 * The ad kinds whose show times manager keeps, each under its own name.
 */
public enum adType {
    splash, reward, inter
}
