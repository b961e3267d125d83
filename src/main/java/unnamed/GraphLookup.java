package unnamed;

import androidx.navigation.NavGraph;

public final class GraphLookup {
    private GraphLookup() {
    }

    /**
     * The graph as a Destination whose startDestination is the leaf its start leads to, through
     * nested graphs.
     */
    public static Destination findStartDestination(NavGraph graph) {
        return new Destination(graph.getId(), new Destination(NavGraph.findStartDestination(graph).getId(), null));
    }
}
