package au.com.evrobex.mylocal;

/**
 * Permission constants of this app.
 */
public final class Manifest {

  public static final class permission {
    /**
     * Permission checks match this as exact text, so it must equal the declared permission name
     * character for character.
     */
    public static final String MAPS_RECEIVE = "au.com.evrobex.mylocal.permission.MAPS_RECEIVE";
  }

}
