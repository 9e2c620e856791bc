// Stand-in for AndroidVideoCache's FileNameGenerator (not served here): names a url's file in the cache directory.
package com.danikula.videocache.file;

public interface FileNameGenerator {

    String generate(String url);
}
