/*
 * Gathers the named types reachable from a root type by asking the introspector for subtypes,
 * walking depth-first. A map keeps one entry per type, and a named entry replaces an unnamed one
 * for the same key. collectTypes starts from the context's raw class. collectProperties first
 * walks the subtypes declared on the annotated member, then the member's raw type.
 */
package au.com.pribetia.obfuscated;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Collects named types by recursively following their subtypes,
 * visiting each type only once.
 */
public class ObjectGraphCollector extends BaseCollector {

    @Override
    public Collection<NamedType> collectTypes(TypeContext ctxt, MapperConfigBase<?> mainCfg, Introspector intr) {
        // Keys and values are the same NamedType; only values() is returned, so replacing a value
        // also replaces what is reported.
        HashMap<NamedType, NamedType> types = new HashMap<>();
        visit(ctxt, new NamedType(ctxt.rawClass, null), mainCfg, intr, types);
        return new ArrayList<>(types.values());
    }
    
    @Override
    public Collection<NamedType> collectProperties(Annotated main, MapperConfigBase<?> mainCfg,
            Introspector intr)
    {
        HashMap<NamedType, NamedType> types = new HashMap<>();
        // Subtypes declared directly on the member are visited before its raw type.
        Collection<NamedType> done = intr.findSubtypes(main);
        if (done != null) {
            for (NamedType nt : done) {
                visit(TypeContext.construct(nt.type, intr, mainCfg), nt, mainCfg, intr, types);
            }
        }
        NamedType main2 = new NamedType(main.getRawType(), null);
        // The raw type is visited last, so if it was already reached it only gains a name rather
        // than being walked again.
        visit(TypeContext.construct(main.getRawType(), intr, mainCfg), main2, mainCfg, intr, types);
        return new ArrayList<>(types.values());
    }

    public void visit(TypeContext ctxt, NamedType nt, MapperConfigBase<?> mainCfg, Introspector intr, HashMap<NamedType, NamedType> types) {
        // An unnamed type takes the name the introspector finds for its context, if any.
        if (!nt.hasName()) {
            String rootName = intr.findTypeName(ctxt);
            if (rootName != null) {
                nt = new NamedType(nt.type, rootName);
            }
        }
        // A type already in the map stops the walk here, which also ends cycles in the subtype
        // graph.
        if (types.containsKey(nt)) {
            // An equal entry stored without a name is upgraded to the named one, and the walk
            // still stops.
            if (nt.hasName() && !types.get(nt).hasName()) { 
                types.put(nt, nt);
            }
            return;
        }
        types.put(nt, nt);
        Collection<NamedType> children = intr.findSubtypes(ctxt);
        if ((children != null) && !children.isEmpty()) {
            for (NamedType curr : children) {
                TypeContext typeContext = TypeContext.construct(curr.type, intr, mainCfg);
                // Children without a name get one looked up for their own context before
                // recursing.
                nt = curr.hasName() ? curr :
                    new NamedType(curr.type, intr.findTypeName(typeContext));
                visit(typeContext, nt, mainCfg, intr, types);
            }
        }
    }
}
