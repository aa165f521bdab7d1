/*
 * Mutable value object pairing a name with a timestamp and a count, built either empty and then
 * filled by setters, or all at once through the three-argument constructor.
 */
package com.welrora.almoazin.f;

public class Record {
  private String name;
  private long timestamp ;
  private int count;

  /**
   * Leaves name null and both numbers zero until the setters run.
   */
  public Record(){

  }
  public Record(String name,long timestamp,int count){
    this.name = name ;
    this.timestamp = timestamp;
    this.count = count;
  }

  public int getCount() {
    return count;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
}
