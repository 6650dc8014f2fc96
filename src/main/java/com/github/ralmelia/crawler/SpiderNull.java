package com.github.ralmelia.crawler;

/** The spider of a source that failed to load: it answers nothing. */
public class SpiderNull extends Spider {
}
