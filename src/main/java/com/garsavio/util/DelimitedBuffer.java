/*
 * Collects decoded bytes and splits them into messages at any registered terminator string. Each
 * message is queued with its terminator attached, for callers of getMessages.
 */
package com.garsavio.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DelimitedBuffer
{
  StringBuilder buffer;
  LinkedList messages;
  List terminators = new ArrayList();
  
  public DelimitedBuffer(int capacity)
  {
    buffer = new StringBuilder(capacity);
    messages = new LinkedList();
  }
  
  /**
   * Moves the first index + terminator length characters into the queue; for "ab\r\n" with "\r\n"
   * at index 2, that is four characters.
   */
  private void extractMessage(int index, String terminator)
  {
    if (messages.offer(buffer.substring(0, index + terminator.length()))) {
      buffer.delete(0, terminator.length() + index);
    }
  }
  
  public final void addTerminator(String terminator)
  {
    terminators.add(terminator);
  }
  
  public void append(byte[] data, int length)
  {
    // Bytes are decoded with the platform default charset. With no terminators registered, text
    // only builds up.
    buffer.append(new String(data, 0, length));
    // Keep splitting off messages (terminator included) until no terminator is found.
    boolean found = true;
    while (found)
    {
      found = false;
      for (String terminator : (List<String>)terminators)
      {
        // With terminators "\n" then "\r\n" and buffer "ab\r\ncd\n", "\n" at 3 loses to "\r\n" at
        // 2, so "ab\r\n" is split off first and the next pass splits off "cd\n". Terminators that
        // start at the same index both pass this check.
        int index = buffer.indexOf(terminator);
        // A message ends at the earliest terminator, whichever was registered first.
        for (String other : (List<String>)terminators)
        {
          int otherIndex = buffer.indexOf(other);
          if (otherIndex >= 0 && otherIndex < index)
            index = -1;
        }
        if (index >= 0)
        {
          extractMessage(index, terminator);
          buffer.indexOf(terminator);
          found = true;
        }
      }
    }
  }
  
  /**
   * Returns the live queue rather than a copy, so callers share the queue the buffer fills.
   */
  public LinkedList getMessages()
  {
    return messages;
  }
}
