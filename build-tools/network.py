#!/usr/bin/env python3
"""Writes the network assets (src/main/assets) for the network below (the stations and lines that
stubs/apiserver/api-data.json also holds): the .dat files SubwayDataManager reads, the map configs,
one solid tile per map and solid line icons.
Run from the repository root: python3 build-tools/network.py"""
import json, os, struct, zlib

LINES = [("U1", 0x7DAD4C, "u1"), ("U2", 0xDA421E, "u2"), ("U6", 0x8C6DAB, "u6"), ("U7", 0x528DBA, "u7")]
STATIONS = [("Alexanderplatz", "ALX", 52.5219, 13.4132), ("Stadtmitte", "STM", 52.5117, 13.3896),
    ("Potsdamer Platz", "POT", 52.5096, 13.3761), ("Gleisdreieck", "GLD", 52.4996, 13.3740),
    ("Wittenbergplatz", "WTB", 52.5019, 13.3430), ("Zoologischer Garten", "ZOO", 52.5068, 13.3326),
    ("Friedrichstraße", "FRS", 52.5202, 13.3878), ("Unter den Linden", "UDL", 52.5171, 13.3889),
    ("Kochstraße", "KOS", 52.5058, 13.3907), ("Hallesches Tor", "HAT", 52.4977, 13.3913),
    ("Mehringdamm", "MED", 52.4935, 13.3883), ("Yorckstraße", "YOS", 52.4930, 13.3700),
    ("Möckernbrücke", "MKB", 52.4989, 13.3830), ("Gneisenaustraße", "GNS", 52.4912, 13.3953),
    ("Südstern", "SUS", 52.4892, 13.4076), ("Hermannplatz", "HMP", 52.4866, 13.4247),
    ("Kurfürstendamm", "KUD", 52.5036, 13.3311), ("Nollendorfplatz", "NOP", 52.4997, 13.3538),
    ("Kottbusser Tor", "KBT", 52.4993, 13.4180), ("Warschauer Straße", "WAS", 52.5058, 13.4488),
    ("Berlin Ostbahnhof", "OST", 52.5108, 13.4348)]
ORDER = [[16, 4, 17, 3, 12, 9, 18, 19], [5, 4, 17, 3, 2, 1, 0], [6, 7, 1, 8, 9, 10], [11, 12, 10, 13, 14, 15]]
# Rail-only stations, served by no U-Bahn line: the card offers the rail boards (stations.dat flag 6)
# in place of the subway departures (flag 5), as StationInfoFragment2 shows one or the other.
RAIL = ["OST"]
# Places the planner's search finds (pois.dat): name, building, street, town, postcode, type, lat, lng, website.
POIS = [("Brandenburger Tor", "", "Pariser Platz", "Berlin", "10117", "landmark", 52.5163, 13.3777, ""),
        ("Museumsinsel", "", "Bodestraße", "Berlin", "10178", "museum", 52.5169, 13.4019, ""),
        ("Checkpoint Charlie", "", "Friedrichstraße 43-45", "Berlin", "10117", "landmark", 52.5075, 13.3904, "")]
RUN, CHANGE, PERIODS = 2, 4, [("Weekdays", 1, True), ("Saturdays", 2, False), ("Sundays", 4, False)]
MAPS = [("subway", "maps/subway/", (0xF4, 0xF1, 0xE8)), ("night", "maps/night/", (0x26, 0x2B, 0x3A)),
        ("beta", "maps/subway/", None)]
ICONS = {"walking": 0x9E9E9E, "bus": 0xA5027D, "rail": 0x006F35, "bicycle": 0x4CAF50, "car": 0x607D8B}

def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b

def write(path, data):
    path = os.path.join("src/main/assets", path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "wb").write(data)

def png(path, size, rgb):
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    raw = (b"\0" + bytes(rgb) * size) * size
    write(path, b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
          + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

# A node is one (station, line) pair; route r runs on line r, both ways, in every period.
nodes = [(s, r) for r, order in enumerate(ORDER) for s in order]
node_of = {n: i for i, n in enumerate(nodes)}
links = [(node_of[(a, r)], node_of[(b, r)], r, RUN, r + 1) for r, o in enumerate(ORDER) for a, b in zip(o, o[1:])]
changes = [s for s in range(len(STATIONS)) if sum(s in o for o in ORDER) > 1]
links += [(node_of[(s, a)], node_of[(s, b)], -1, CHANGE, 0) for s in changes
          for a in range(4) for b in range(a + 1, 4) if s in ORDER[a] and s in ORDER[b]]
adjacent = [[k for k, l in enumerate(links) if n in l[:2]] for n in range(len(nodes))]

strings, offsets = b"", []
for i, (name, *_rest) in enumerate(STATIONS):
    offsets.append(len(strings))
    b = name.encode("utf-8")
    strings += struct.pack(">hh", i, len(b)) + b
write("data/strings.dat", strings)

lines = [(name, 0xFFFFFF, colour, name, "underground", True, code, name, "solid") for name, colour, code in LINES]
lines.append(("walking", 0xFFFFFF, 0x9E9E9E, "WLK", "walking", False, "walking", "WALK", "walking"))
write("data/lines.dat", struct.pack(">h", len(lines)) + b"".join(
    struct.pack(">h", i) + utf(n) + struct.pack(">ii", fg, bg) + utf("") + utf(sym) + utf(mode)
    + struct.pack(">???b", on, on, on, 2) + utf(code) + utf(server) + utf(style)
    for i, (n, fg, bg, sym, mode, on, code, server, style) in enumerate(lines)))
write("data/timezones.dat", struct.pack(">h", len(PERIODS)) + b"".join(
    utf(n) + struct.pack(">h??", v, False, d) for n, v, d in PERIODS))
write("data/routes.dat", struct.pack(">h", len(ORDER)) + b"".join(
    struct.pack(">hh?h", r, r, False, 7) + utf("") for r in range(len(ORDER))))
write("data/stations.dat", struct.pack(">h", len(STATIONS)) + b"".join(
    struct.pack(">h", i) + utf(str(lat)) + utf(str(lng)) + struct.pack(">?????h", True, code not in RAIL, code in RAIL, False, True, offsets[i])
    + utf("") + utf(code) + utf("") + struct.pack(">??", False, i in changes) + utf("subway,night,beta" if i in changes else "subway,beta")
    + struct.pack(">b", sum(n[0] == i for n in nodes)) + b"".join(struct.pack(">i", k) for k, n in enumerate(nodes) if n[0] == i)
    for i, (name, code, lat, lng) in enumerate(STATIONS)))
write("data/node.dat", struct.pack(">ii", len(nodes), len(links) * 2) + b"".join(
    struct.pack(">ihh", k, s, r) for k, (s, r) in enumerate(nodes)) + b"".join(
    struct.pack(">b", len(a)) + b"".join(struct.pack(">i", k) for k in a) for a in adjacent))
write("data/link.dat", struct.pack(">i", len(links)) + b"".join(
    struct.pack(">iiihhh", k, *l) for k, l in enumerate(links)))
write("data/direction.dat", struct.pack(">h", 8) + b"".join(
    struct.pack(">h", r + 1) + utf(STATIONS[o[-1]][0]) + struct.pack(">h", -r - 1) + utf(STATIONS[o[0]][0])
    for r, o in enumerate(ORDER)))
write("data/pois.dat", struct.pack(">h", len(POIS)) + b"".join(
    struct.pack(">h", i) + b"".join(utf(str(f)) for f in poi) for i, poi in enumerate(POIS)))
write("data/station_codes.dat", struct.pack(">h", 0))

# Station positions on the 400 x 400 world of every map, from longitude and latitude.
lats, lngs = [s[2] for s in STATIONS], [s[3] for s in STATIONS]
def pos(lat, lng):
    return (30 + round((lng - min(lngs)) / (max(lngs) - min(lngs)) * 340),
            30 + round((max(lats) - lat) / (max(lats) - min(lats)) * 340))
write("maps/subway/stationcoords.dat", struct.pack(">h", len(STATIONS)) + b"".join(
    struct.pack(">hhh", i, *pos(s[2], s[3])) for i, s in enumerate(STATIONS)))
configs = []
for map_id, folder, colour in MAPS:
    prefix = (folder if colour else "maps/subway/") + "tiles/" + (map_id if colour else "subway")
    configs.append({"id": map_id, "type": map_id, "dataLocation": folder, "HIGH": {"mapWidth": 800, "mapHeight": 800,
                    "tileNamePrefix": prefix, "centerPoint": {"defaultXPos": 200, "defaultYPos": 200}}})
    if colour:
        png(prefix + "_500_000.png", 400, colour)
write("maps/maps.json", json.dumps(configs, indent=1).encode())
write("maps/night/stationcoords.dat", struct.pack(">h", len(changes)) + b"".join(
    struct.pack(">hhh", i, *pos(STATIONS[i][2], STATIONS[i][3])) for i in changes))
for name, colour, code in LINES + [(k, v, k) for k, v in ICONS.items()]:
    png("images/line_icons/Line-Icon_%s@2x.png" % code, 48, colour.to_bytes(3, "big"))
