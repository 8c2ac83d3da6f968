package com.daldalor.msal;

/**
 * The APIs a token can be asked for; JavaScript names them exactly so.
 */
public enum AADResource
{
  /**
   * Used by name, so renaming a constant changes the strings JavaScript exchanges.
   */
  graph,
  server
}
