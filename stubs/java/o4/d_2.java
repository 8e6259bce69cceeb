// Stand-in for the Helpshift SDK's authentication failure event (its shrunk name o4.d_2); this
// stand-in has no authentication, so none is raised.
package o4;

public class d_2 {
}
