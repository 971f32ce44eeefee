// Stand-in for Brigadier's CommandDispatcher: a plain replacement written from the mod's calls.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

// Keeps the registered command trees and parses a typed line against them.
public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    /**
     * Returns the builder and keeps builders as the tree, whereas Brigadier builds and returns a
     * LiteralCommandNode.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    public List<LiteralArgumentBuilder<S>> getRoots() { return roots; }

    private record Match<S>(Command<S> command, Map<String, Object> arguments) {
    }

    /** Parses and runs the line (without the leading slash); usage errors are thrown. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        String[] error = new String[1];
        // Takes the first root, in registration order, whose path parses; Brigadier instead
        // collects the candidate parses and picks the best one.
        for (ArgumentBuilder<S, ?> root : roots) {
            Match<S> match = parse(root, reader, source, new HashMap<>(), error);
            if (match != null) return match.command().run(new CommandContext<>(source, input, match.arguments()));
            reader.setCursor(0);
        }
        if (error[0] != null) throw new CommandSyntaxException(error[0] + ": " + input);
        throw new CommandSyntaxException("Unknown or incomplete command: " + input);
    }

    private Match<S> parse(ArgumentBuilder<S, ?> node, StringReader reader, S source, Map<String, Object> arguments,
                           String[] error) {
        if (!node.getRequirement().test(source)) return null;
        int start = reader.getCursor();
        Map<String, Object> args = new HashMap<>(arguments);
        if (node instanceof LiteralArgumentBuilder<?> literal) {
            if (!literal.getLiteral().equals(reader.readUnquotedString())) {
                reader.setCursor(start);
                return null;
            }
        } else if (node instanceof RequiredArgumentBuilder<?, ?> argument) {
            try {
                args.put(argument.getName(), argument.getType().parse(reader));
            } catch (CommandSyntaxException e) {
                error[0] = e.getMessage();
                reader.setCursor(start);
                return null;
            }
        }
        if (!reader.canRead()) {
            if (node.getCommand() != null) return new Match<>(node.getCommand(), args);
            error[0] = "Unknown or incomplete command, expected " + children(node);
            reader.setCursor(start);
            return null;
        }
        if (reader.peek() != ' ') {
            error[0] = "Incorrect argument for command";
            reader.setCursor(start);
            return null;
        }
        reader.skip();
        int afterSpace = reader.getCursor();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            Match<S> match = parse(child, reader, source, args, error);
            if (match != null) return match;
            reader.setCursor(afterSpace);
        }
        if (error[0] == null) error[0] = "Incorrect argument for command";
        reader.setCursor(start);
        return null;
    }

    private String children(ArgumentBuilder<S, ?> node) {
        List<String> names = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) names.add(child.usageText());
        return String.join(" | ", names);
    }
}
