package marketing.cyberconsorts.com.marketing.adapter;

/**
 * Declared by BasicInformation but never created there; specializations are chosen in a dialog instead.
 */
public class SpecializationAdapter {
}
