package com.synotor.trueorfalse.api.version;

/**
 * One image entry of a version reply; nothing reads its fields.
 */
public class ImageVersion {
}
