/*
 * An IOException subtype that adds only a message-taking constructor.
 */
package com.fendalia.wordcounter.filesystem;

import java.io.IOException;

public class IndexOffsetException extends IOException {

  public IndexOffsetException(String message) {
    super(message);
  }

}
