package oracle.xdo.generator;

/**
 * An image that a generator has loaded and can draw; each generator
 * returns its own kind from getImage.
 */
public abstract class Image
{
}
