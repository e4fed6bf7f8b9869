/*
 * A PetitionListener preset to silent, so no loader overlay shows.
 */
package mobi.ixtevan.generalsecurity.base;

public class PetitionSilentListener extends PetitionListener{

    public PetitionSilentListener(BaseActivity activity) {
        super(activity);
        setSilent(true);
    }
}
