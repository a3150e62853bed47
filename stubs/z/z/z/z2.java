package z.z.z;

/** Stand-in for a class of the host app that coloradaper names; the extension never calls it. */
public class z2 {
}
