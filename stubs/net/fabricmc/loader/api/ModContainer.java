// Stand-in for Fabric Loader's mod container: the mod's version.
package net.fabricmc.loader.api;

public record ModContainer(Metadata getMetadata) {
    public record Metadata(Version getVersion) {
    }

    public record Version(String getFriendlyString) {
    }
}
