// Stand-in for FML's IModBusEvent: a plain replacement written from the mod's calls (marks events posted on the mod bus).
package net.neoforged.fml.event;

public interface IModBusEvent {
}
