/*
 * Plain holder pairing a level's numeric id with its name.
 */
package com.ralretix.bomberman.level;

public class LevelInfo
{
  public int id;
  public String name;
}
