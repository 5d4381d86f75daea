// Stand-in for Grim's check, with the flagged player's violations of it.
package ac.grim.grimac.api;

public record AbstractCheck(String getCheckName, double getViolations) {
}
