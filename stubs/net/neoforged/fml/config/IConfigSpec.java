// Stand-in for FML's IConfigSpec: a plain replacement written from the mod's calls (what ModContainer.registerConfig accepts).
package net.neoforged.fml.config;

public interface IConfigSpec {
}
