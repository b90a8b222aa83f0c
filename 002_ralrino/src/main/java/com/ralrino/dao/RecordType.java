/*
 * Kind of recording made of a call: none, audio only, or video.
 */
package com.ralrino.dao;

public enum RecordType {
  None,
  Audio,
  Video
}
