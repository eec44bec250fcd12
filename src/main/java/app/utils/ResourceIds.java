package app.utils;

/**
 * Resource ids used by the application.
 */
public final class ResourceIds {

  /**
   * These must match the ids in the built resource table.
   */
  public static final int firstLayoutId = 2131361820;

  public static final int secondLayoutId = 2131361821;

}
