package com.velrelor.core;

/**
 * A cache held in memory that RequestManagerFragment empties when the system runs low on memory.
 */
public abstract interface MemoryCache
{
  public abstract void clearMemory();
}
